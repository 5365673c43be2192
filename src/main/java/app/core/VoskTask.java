/*
 * Runs one of five background jobs, picked by kind, with the three untyped payload slots cast to
 * different types in each branch. Kind 0 releases an audio track, notifies a callback on its
 * handler, and drops a shared reference count that shuts down a shared executor at zero. Kind 1
 * runs a full Vosk speech session: it loads the model, captures 16 kHz mono PCM from the
 * microphone, feeds the recognizer and a speech detector, posts progress, partial, final and error
 * events, and then clears the session markers on MainActivity. Kind 2 posts a computed job result
 * or its error to the main handler, kind 3 updates a session view, and any other kind rebuilds a
 * cache entry from a data snapshot.
 */
package app.core;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import cache.CacheEntry;
import com.lanlenix.theresa.MainActivity;
import config.ConfigHolder;
import config.ConfigValue;
import data.DataKey;
import data.DataList;
import data.DataSource;
import model.ModelHost;
import model.ModelSource;
import option.OptionValue;
import playback.ResultCallback;
import runtime.RuntimeContext;
import session.ResultItem;
import session.SessionHost;
import session.SessionRequest;
import session.SessionState;
import session.SessionView;
import app.backup.ErrorNotifier;
import app.backup.SpeechDecision;
import app.backup.SpeechDetector;
import tasks.Job;
import util.Closeables;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.vosk.Model;
import org.vosk.Recognizer;

import channel.MethodResult;

public final class VoskTask implements Runnable {
    /**
     * Selects the branch of run(); values 0 to 3 have their own cases and every other value takes
     * the default cache-rebuild branch.
     */
    public final int kind;
    /**
     * Payload slots whose runtime types depend on kind; a mismatched type fails with
     * ClassCastException when run() casts it.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                ResultCallback resultCallback = (ResultCallback) this.third;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posting is skipped once the handler's looper thread has ended, because a
                    // message sent to a finished thread would never be delivered.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ResultPost(0, resultCallback));
                    }
                    synchronized (PlayerHolder.lock) {
                        int refCount = PlayerHolder.refCount;
                        PlayerHolder.refCount = refCount - 1;
                        // refCount is read before the decrement, so a value of 1 means this was
                        // the last holder: for example 1 becomes 0 and the shared executor is shut
                        // down and cleared under the same lock.
                        if (refCount == 1) {
                            ExecutorService executorService = PlayerHolder.executor;
                            executorService.shutdown();
                            PlayerHolder.executor = null;
                        }
                    }
                }
                return;
            case 1:
                SpeechDecision keepListening = SpeechDecision.KEEP_LISTENING;
                MainActivity mainActivity = (MainActivity) this.first;
                Integer num = (Integer) this.second;
                MethodResult methodResult = (MethodResult) this.third;
                // The session id is compared against currentState, pendingState and lastState
                // throughout to detect whether this session is still active, asked to finish, or
                // cancelled.
                int session = num;
                // getClass() throws NullPointerException here if no activity was supplied, before
                // any resources are opened.
                mainActivity.getClass();
                long jElapsedRealtime = SystemClock.elapsedRealtime();
                AudioRecord audioRecord = null;
                Recognizer speechRecognizer = null;
                // Failures before capture has started are reported to the caller, later ones as session events.
                boolean captureStarted = false;
                Throwable failure = null;
                try {
                    // Uses the Android audio thread priority (-16) so capture reads keep pace with
                    // the microphone.
                    android.os.Process.setThreadPriority(-16);
                    Model model = mainActivity.loadModel();
                    // Model loading can take a while, so the session is checked again afterwards
                    // and abandoned if another session replaced it.
                    if (mainActivity.currentState != session) {
                        throw new IllegalStateException("Vosk session was cancelled before startup.");
                    }
                    speechRecognizer = new Recognizer(model, 16000.0F);
                    // 16 and 2 are Android's mono input channel mask and 16-bit PCM encoding, so
                    // the recognizer's 16000 Hz rate matches the captured samples.
                    int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
                    if (minBufferSize <= 0) {
                        throw new IllegalStateException("The device does not support 16 kHz microphone capture.");
                    }
                    // Audio source 6 is the voice-recognition input; the buffer is at least 12800
                    // bytes, which at 16000 samples of 2 bytes each is 0.4 s of audio.
                    AudioRecord audioRecord2 = new AudioRecord(6, 16000, 16, 2, Math.max(minBufferSize, 12800));
                    // Assigned before the state check so that the cleanup below releases the
                    // recorder if initializing or starting fails.
                    audioRecord = audioRecord2;
                    // 1 is AudioRecord's initialized state and, below, 3 is its recording state.
                    if (audioRecord2.getState() != 1) {
                        throw new IllegalStateException("The microphone could not be initialized.");
                    }
                    audioRecord2.startRecording();
                    if (audioRecord2.getRecordingState() != 3) {
                        throw new IllegalStateException("The microphone could not start recording.");
                    }
                    captureStarted = true;
                    // The caller's result is completed with true only after recording is
                    // confirmed, which is why captureStarted is set just before.
                    mainActivity.mainHandler.post(new UiUpdate(12, methodResult, Boolean.TRUE));
                    MainActivity.postEvent(mainActivity, session, "listening", null, null, 12);
                    Log.i("TheresaVosk", "session=" + session + " capture_started");
                    SpeechDetector speechDetector = new SpeechDetector();
                    long jElapsedRealtime2 = SystemClock.elapsedRealtime();
                    long j = 0;
                    ArrayList arrayList = new ArrayList();
                    // Each read fills at most 3200 bytes, i.e. 1600 samples or 0.1 s of audio.
                    byte[] bArr = new byte[3200];
                    SpeechDecision speechDecision = keepListening;
                    long j2 = jElapsedRealtime2;
                    String str2 = "";
                    // The loop stops when the session is replaced, asked to finish (pendingState),
                    // cancelled (lastState), or after 90 s of capture.
                    while (mainActivity.currentState == session && mainActivity.pendingState != session && mainActivity.lastState != session && SystemClock.elapsedRealtime() - jElapsedRealtime2 < 90000) {
                        // Read mode 1 is blocking, so a return of 0 bytes means the microphone
                        // supplied nothing rather than that the call returned early.
                        int i2 = audioRecord2.read(bArr, 0, 3200, 1);
                        long jElapsedRealtime3 = SystemClock.elapsedRealtime();
                        // Progress events are throttled to one per second; j starts at 0 so the
                        // first iteration always sends one.
                        if (jElapsedRealtime3 - j >= 1000) {
                            MainActivity.postEvent(mainActivity, session, "progress", null, null, 12);
                            j = jElapsedRealtime3;
                        }
                        if (i2 >= 0) {
                            boolean z = i2 != 0;
                            if (z) {
                                j2 = jElapsedRealtime3;
                            } else if (jElapsedRealtime3 - j2 >= 5000) {
                                throw new IllegalStateException("Microphone stopped supplying audio.");
                            }
                            if (!z) {
                                SystemClock.sleep(10L);
                            } else {
                                // The detector sees every chunk before the recognizer, and its
                                // decision is checked only after the partial text for this chunk
                                // has been posted.
                                speechDecision = speechDetector.detect(bArr, i2);
                                boolean zAcceptWaveForm = speechRecognizer.acceptWaveForm(bArr, i2);
                                String str3;
                                // A true result means Vosk closed a segment: its text is kept in
                                // arrayList and the in-progress fragment is reset to empty, so the
                                // completed segment is not passed to joinText twice.
                                if (zAcceptWaveForm) {
                                    String result = speechRecognizer.getResult();
                                    str3 = MainActivity.readField(result, "text");
                                    if (str3.length() > 0) {
                                        arrayList.add(str3);
                                    }
                                } else {
                                    String partialResult = speechRecognizer.getPartialResult();
                                    str3 = MainActivity.readField(partialResult, "partial");
                                }
                                if (zAcceptWaveForm) {
                                    str3 = "";
                                }
                                String strJoinTokens = MainActivity.joinText(str3, arrayList);
                                // str2 holds the last posted text, so repeated identical partials
                                // and empty ones produce no event.
                                if (strJoinTokens.length() > 0 && !strJoinTokens.equals(str2)) {
                                    MainActivity.postEvent(mainActivity, session, "partial", strJoinTokens, null, 8);
                                    str2 = strJoinTokens;
                                }
                                if (speechDecision != keepListening) {
                                    break;
                                }
                            }
                        } else {
                            throw new IllegalStateException("Microphone read failed (code=" + i2 + ").");
                        }
                    }
                    // Stopping here, before getFinalResult, ends capture while the final decode
                    // runs.
                    if (audioRecord2.getRecordingState() == 3) {
                        audioRecord2.stop();
                    }
                    // A pending finish still gets a final result, but a cancelled session
                    // (lastState) or one replaced by a newer session posts nothing.
                    if (mainActivity.lastState != session && (mainActivity.currentState == session || mainActivity.pendingState == session)) {
                        // Finalizing happens only if the detector saw speech and did not end with
                        // NO_SPEECH; otherwise the session reports idle.
                        if (speechDetector.inSpeech && speechDecision != SpeechDecision.NO_SPEECH) {
                            MainActivity.postEvent(mainActivity, session, "processing", str2, null, 8);
                            long jElapsedRealtime4 = SystemClock.elapsedRealtime();
                            String finalResult = speechRecognizer.getFinalResult();
                            // Completed segments in arrayList are passed to joinText together with
                            // the final decode's text.
                            String strJoinTokens2 = MainActivity.joinText(MainActivity.readField(finalResult, "text"), arrayList);
                            Log.i("TheresaVosk", "session=" + session + " final_ready finalize_ms=" + (SystemClock.elapsedRealtime() - jElapsedRealtime4) + " elapsed_ms=" + (SystemClock.elapsedRealtime() - jElapsedRealtime) + " chars=" + strJoinTokens2.length());
                            // Empty final text is reported as an error event instead of a final
                            // event with an empty string.
                            if (strJoinTokens2.length() == 0) {
                                MainActivity.postEvent(mainActivity, session, "error", null, "Chinese speech was not recognized. Please try again.", 4);
                            } else {
                                MainActivity.postEvent(mainActivity, session, "final", strJoinTokens2, null, 8);
                            }
                        } else {
                            MainActivity.postEvent(mainActivity, session, "idle", null, null, 12);
                            Log.i("TheresaVosk", "session=" + session + " no_speech elapsed_ms=" + (SystemClock.elapsedRealtime() - jElapsedRealtime));
                        }
                    }
                } catch (Throwable th) {
                    // Every exception from setup or capture is held here so the reporting and
                    // cleanup below run in a fixed order.
                    failure = th;
                }
                try {
                    if (failure != null) {
                        Log.e("TheresaVosk", "session=" + session + " failed", failure);
                        // Before capture starts, the caller's pending result is failed directly;
                        // afterwards that result was already completed with true, so the failure
                        // goes out as a session event instead.
                        if (!captureStarted) {
                            String message = failure.getMessage();
                            if (message == null) {
                                message = "Chinese speech recognition could not start.";
                            }
                            Handler handler2 = mainActivity.mainHandler;
                            handler2.post(new ErrorNotifier(methodResult, message, 0));
                        } else if (mainActivity.currentState == session && mainActivity.lastState != session) {
                            MainActivity.postEvent(mainActivity, session, "error", null, "Chinese speech recognition stopped unexpectedly. Please try again.", 4);
                        }
                    }
                } finally {
                    if (audioRecord != null) {
                        try {
                            // Stop errors are ignored so that release() is still attempted.
                            if (audioRecord.getRecordingState() == 3) {
                                audioRecord.stop();
                            }
                        } catch (Throwable unused) {
                        }
                        try {
                            audioRecord.release();
                        } catch (Throwable th2) {
                            Closeables.capture(th2);
                        }
                    }
                    if (speechRecognizer != null) {
                        try {
                            speechRecognizer.close();
                        } catch (Throwable th3) {
                            Closeables.capture(th3);
                        }
                    }
                    // Each marker is reset only if it still holds this session's id, so a newer
                    // session started meanwhile keeps its state.
                    if (mainActivity.currentState == session) {
                        mainActivity.currentState = 0;
                    }
                    if (mainActivity.pendingState == session) {
                        mainActivity.pendingState = 0;
                    }
                    if (mainActivity.lastState == session) {
                        mainActivity.lastState = 0;
                    }
                }
                return;
            case 2:
                Handler handler3 = ((MainActivity) this.first).mainHandler;
                MethodResult methodResult2 = (MethodResult) this.second;
                Job job = (Job) this.third;
                try {
                    // compute() runs on this background thread; only the result or error delivery
                    // is posted to the main thread.
                    handler3.post(new UiUpdate(12, methodResult2, job.compute()));
                    return;
                } catch (Throwable th20) {
                    String message2 = th20.getMessage();
                    // A null exception message is replaced with a generic text so the caller
                    // always receives a message.
                    handler3.post(new ErrorNotifier(methodResult2, message2 == null ? "Vosk recognition failed." : message2, 0));
                    return;
                }
            case 3:
                SessionHost sessionHost = (SessionHost) this.first;
                String str4 = (String) this.second;
                SessionRequest sessionRequest = (SessionRequest) this.third;
                SessionState sessionState = (SessionState) sessionHost.holder.value;
                SessionView sessionView = sessionState.view;
                // The label is set unconditionally, so refresh() runs even when the request
                // carries no result item.
                sessionState.label = str4;
                ResultItem resultItem = sessionRequest.resultItem();
                if (resultItem != null) {
                    // Items are keyed by request id, so a repeated id replaces the earlier item;
                    // dirty marks that the store changed.
                    sessionView.registry.store.items.put(sessionRequest.getId(), resultItem);
                    sessionView.dirty = true;
                }
                sessionView.refresh();
                return;
            default:
                ModelHost modelHost = (ModelHost) this.first;
                DataSource dataSource = (DataSource) this.second;
                OptionValue optionValue = (OptionValue) this.third;
                RuntimeContext runtimeContext = modelHost.context;
                DataList dataList = dataSource.snapshot();
                CacheEntry cacheEntry = runtimeContext.cache;
                ConfigHolder configHolder = runtimeContext.config;
                configHolder.getClass();
                // The key is recomputed from a fresh snapshot on every run, even when the snapshot
                // is empty.
                cacheEntry.key = DataKey.of(dataList);
                // head and selected are updated only for a non-empty snapshot; an empty one leaves
                // their previous values in place.
                if (!dataList.isEmpty()) {
                    cacheEntry.head = (OptionValue) dataList.get(0);
                    // getClass() throws NullPointerException if no option value was passed, before
                    // it is stored as the selection.
                    optionValue.getClass();
                    cacheEntry.selected = optionValue;
                }
                // current is looked up only once and then reused across runs until something
                // clears it.
                if ((OptionValue) cacheEntry.current == null) {
                    cacheEntry.current = CacheEntry.find(configHolder, (DataKey) cacheEntry.key, (OptionValue) cacheEntry.head, (ConfigValue) cacheEntry.configValue);
                }
                // The config holder must also be a ModelSource, or this cast throws
                // ClassCastException.
                cacheEntry.update(((ModelSource) configHolder).currentData());
                return;
        }
    }

    /**
     * Arguments fill first, second and third in order, and the trailing int becomes kind.
     */
    public VoskTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }
}
