/*
 * Implements several unrelated callback interfaces in one class, with each instance taking its
 * behaviour from the kind fixed at construction and casting target to whatever that branch needs,
 * so a mismatched target throws ClassCastException when the callback runs. The branches cover
 * key-event replies, listener dispatch, cue sample queueing, caption SEI parsing, view matching,
 * track-info building and sample targeting. onMethodCall serves two method channels: kind 3 drives
 * a speech recording session on the activity, and every other kind handles backup encryption and
 * file picking, where pendingResult on the backup handler allows one picker at a time.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.backup.BackupHandler;
import app.backup.CipherTask;
import app.backup.SpeechCommand;

import channel.KeyEventResponseHandler;
import channel.MessageReply;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;

import charset.TextCharsets;

import com.google.common.collect.ImmutableList;
import com.lanlenix.theresa.MainActivity;

import host.AppContext;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// Shared callback implementation; "kind" selects the behaviour and "target" holds the captured object.
public final class ChannelHandler implements v.SeiConsumer, MethodCallHandler, R.TrackInfoFactory, MessageReply, W.TimeToTarget, b2.ViewMatcher, u.Consumer, u.ListenerEvent {
    /**
     * Selects the branch in the methods that switch on it; a kind with no case label falls to that
     * method's default.
     */
    public final int kind;
    /**
     * The captured object the callbacks act on; its expected type depends on kind and on which
     * interface method is called.
     */
    public final Object target;

    /**
     * Kind and target are stored as given; nothing here checks that the target suits the kind.
     */
    public ChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Expects a JSONObject or null; null and an unreadable handled field both report false, while
     * any other type throws ClassCastException.
     */
    @Override
    public void reply(Object object) {
        // The target is another ChannelHandler whose own target receives the result, so a reply
        // always goes through exactly one onFrameworkResponse(handled) call.
        ChannelHandler handler = (ChannelHandler) this.target;
        boolean handled = false;
        if (object != null) {
            try {
                handled = ((JSONObject) object).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseHandler) handler.target).onFrameworkResponse(handled);
    }

    @Override
    public void invoke(Object object) {
        // Kinds 18 to 23 forward the target to a listener method, and kinds 25 to 27 update a
        // report collector; 24, 28 and any other kind do nothing.
        switch (this.kind) {
            case 18: {
                r.Metadata item = (r.Metadata) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                listener.r(item);
                return;
            }
            case 19: {
                r.d_2 value = (r.d_2) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                listener.C(value);
                return;
            }
            case 20: {
                t.c_2 value = (t.c_2) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                listener.j(value);
                return;
            }
            case 21: {
                y.PlayerState state = (y.PlayerState) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                // Forwards the metadata held by the player state, not the state itself.
                listener.r(state.player.metadata);
                return;
            }
            case 22: {
                r.C_2 value = (r.C_2) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                listener.w(value);
                return;
            }
            case 23: {
                List values = (List) this.target;
                r.PlayerListener listener = (r.PlayerListener) object;
                listener.i(values);
                return;
            }
            case 25: {
                r.F_2 value = (r.F_2) this.target;
                z.ReportCollector consumer = (z.ReportCollector) object;
                // Overwrites the stored value, whereas case 26 accumulates.
                consumer.lastValue = value;
                return;
            }
            case 26: {
                y.FrameCounts delta = (y.FrameCounts) this.target;
                z.ReportCollector consumer = (z.ReportCollector) object;
                // Frame counts add up across calls instead of replacing earlier ones.
                consumer.droppedFrames += delta.droppedFrames;
                consumer.renderedFrames += delta.renderedFrames;
                return;
            }
            case 27: {
                L.LoadData data = (L.LoadData) this.target;
                z.ReportCollector consumer = (z.ReportCollector) object;
                consumer.lastDataType = data.dataType;
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 15: {
                t0.SampleQueue queue = (t0.SampleQueue) this.target;
                t0.CuesWithTiming sample = (t0.CuesWithTiming) object;
                long time = sample.startTimeUs;
                ImmutableList list = sample.cues;
                // The cue list is encoded together with its duration; the start time goes into the
                // entry separately.
                byte[] data = Y1.CueEncoder.encode(sample.durationUs, list);
                t0.EncodedSample entry = new t0.EncodedSample(time, data);
                queue.samples.add(entry);
                long threshold = queue.seekTimeUs;
                // The entry is always queued, but written only when no threshold is set or the
                // sample's end is at or past it.
                if (threshold == -9223372036854775807L || sample.endTimeUs >= threshold) {
                    queue.write(entry);
                }
                return;
            }
            default:
                ((ImmutableList.Builder) this.target).add((t0.CuesWithTiming) object);
                return;
        }
    }

    @Override
    public void consume(long time, util.ParsableByteArray buffer) {
        // Kind 1 uses consume and every other kind uses consumeCcData; both write to the reader's
        // outputs.
        switch (this.kind) {
            case 1:
                W.CaptionSei.consume(time, buffer, ((D0.CaptionReader) this.target).outputs);
                return;
            default:
                W.CaptionSei.consumeCcData(time, buffer, ((D0.CaptionReader) this.target).outputs);
                return;
        }
    }

    @Override
    public boolean matches(View view) {
        // Returns on the first class the view is an instance of; an empty array matches nothing.
        for (Class type : (Class[]) this.target) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ImmutableList createTrackInfos(int rendererIndex, r.TrackGroup group, int[] supports) {
        R.SelectionParameters parameters = (R.SelectionParameters) this.target;
        // Builds one TrackInfo per track in the group, all sharing the same selection parameters
        // and renderer index.
        ImmutableList.Builder builder = ImmutableList.builder();
        // supports must hold at least group.length entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < group.length; index++) {
            builder.add(new R.TrackInfo(rendererIndex, group, index, parameters, supports[index]));
        }
        return builder.build();
    }

    @Override
    public long targetFor(long timeUs) {
        W.StreamMetadata metadata = (W.StreamMetadata) this.target;
        // Converts microseconds to a count at the sample rate, clamped to 0..totalSamples-1; for
        // example a rate of 44100 and timeUs = 500000 give 22050.
        return u.TimeMath.constrain(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Kind 3 runs the speech session protocol; all other kinds run the backup protocol.
        switch (this.kind) {
            case 3: {
                MainActivity mainActivity = (MainActivity) this.target;
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "cancel":
                            // Cancel clears the session only when sessionId matches currentState,
                            // saving it in lastState; a stale or missing id is still answered with
                            // success.
                            Integer integer = (Integer) call.argument("sessionId");
                            int currentState = mainActivity.currentState;
                            if (integer != null && integer.intValue() == currentState) {
                                mainActivity.lastState = mainActivity.currentState;
                                mainActivity.currentState = 0;
                            }
                            result.success(Boolean.TRUE);
                            return;
                        case "stop":
                            Integer integer2 = (Integer) call.argument("sessionId");
                            int currentState2 = mainActivity.currentState;
                            if (integer2 != null && integer2.intValue() == currentState2) {
                                // Stop does not clear currentState; it only records the session in
                                // pendingState.
                                mainActivity.pendingState = mainActivity.currentState;
                            }
                            result.success(Boolean.TRUE);
                            return;
                        case "start":
                            Integer integer3 = (Integer) call.argument("sessionId");
                            // Session ids must be positive; zero is what cancel and dispose leave
                            // in currentState.
                            if (integer3 == null || integer3.intValue() <= 0) {
                                result.error("invalid_session", "A recording session ID is required.", null);
                            } else if (mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                                result.error("microphone_permission", "Microphone permission is required for speech recognition.", null);
                            } else {
                                // The new id becomes both the requested and the current session,
                                // and the stop and cancel markers are reset before the background
                                // task starts; result is handed to the task instead of being
                                // answered here.
                                mainActivity.requestedState = integer3;
                                mainActivity.currentState = integer3;
                                mainActivity.pendingState = 0;
                                mainActivity.lastState = 0;
                                mainActivity.executor.execute(new VoskTask(mainActivity, integer3, result, 1));
                            }
                            return;
                        case "initialize":
                            // Initialize and dispose each wrap a SpeechCommand with a different
                            // code in the same task kind and pass result to it.
                            SpeechCommand command = new SpeechCommand(0, mainActivity);
                            mainActivity.executor.execute(new VoskTask(mainActivity, result, command, 2));
                            return;
                        case "dispose":
                            // Dispose clears the session at once, before the background work runs.
                            mainActivity.lastState = mainActivity.currentState;
                            mainActivity.currentState = 0;
                            SpeechCommand disposeCommand = new SpeechCommand(1, mainActivity);
                            mainActivity.executor.execute(new VoskTask(mainActivity, result, disposeCommand, 2));
                            return;
                        default:
                            break;
                    }
                }
                // A null method name or an unknown one ends here.
                result.notImplemented();
                return;
            }
            default: {
                BackupHandler handler = (BackupHandler) this.target;
                Activity activity = (AppContext) handler.parent;
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "save":
                            String encrypted = (String) call.argument("encrypted");
                            String filename = (String) call.argument("filename");
                            // A non-null pendingResult means a picker is already open, so a second
                            // save is rejected like bad input.
                            if (handler.pendingResult == null && encrypted != null) {
                                byte[] bytes = encrypted.getBytes(TextCharsets.DEFAULT);
                                // The encoded text is limited to 25165824 bytes (24 MiB), and the
                                // filename must match the backup pattern of digits and hyphens
                                // before anything is stored.
                                if (bytes.length > 25165824 || filename == null || !Pattern.compile("Theresa-backup-[0-9-]+\\.theresa").matcher(filename).matches()) {
                                    result.error("invalid_input", "Could not prepare the backup file.", null);
                                } else {
                                    // Result and data are kept on the handler instead of being
                                    // answered now; only the failure path below answers here.
                                    handler.pendingResult = result;
                                    handler.pendingBackup = encrypted;
                                    Intent intent2 = new Intent("android.intent.action.CREATE_DOCUMENT");
                                    intent2.addCategory("android.intent.category.OPENABLE");
                                    intent2.setType("application/octet-stream");
                                    intent2.putExtra("android.intent.extra.TITLE", filename);
                                    try {
                                        // Save and open use different request codes, 7611 and
                                        // 7612.
                                        activity.startActivityForResult(intent2, 7611);
                                    } catch (Exception e) {
                                        // If the picker can't start, the stored result is answered
                                        // with file_error and both fields are cleared, so later
                                        // requests are not refused by the pending check.
                                        MethodResult pending = (MethodResult) handler.pendingResult;
                                        if (pending != null) {
                                            pending.error("file_error", "Could not open the Android file picker.", null);
                                        }
                                        handler.pendingResult = null;
                                        handler.pendingBackup = null;
                                    }
                                }
                            } else {
                                result.error("invalid_input", "Could not prepare the backup file.", null);
                            }
                            return;
                        case "decrypt":
                        case "encrypt":
                            String passphrase = (String) call.argument("passphrase");
                            // Encrypt reads plaintext and decrypt reads encrypted; both need a
                            // non-empty passphrase and run a CipherTask on the handler's executor,
                            // which receives result.
                            String input = (String) call.argument(method.equals("encrypt") ? "plaintext" : "encrypted");
                            if (passphrase != null && passphrase.length() != 0 && input != null) {
                                ((ExecutorService) handler.executor).execute(new CipherTask(call, handler, input, passphrase, result));
                                return;
                            }
                            result.error("invalid_input", "Enter a backup password.", null);
                            return;
                        case "open":
                            // Same single-picker guard as save, but reported as busy.
                            if (handler.pendingResult != null) {
                                result.error("busy", "A file picker is already open.", null);
                            } else {
                                handler.pendingResult = result;
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType("*/*");
                                try {
                                    activity.startActivityForResult(intent, 7612);
                                } catch (Exception e) {
                                    MethodResult pending = (MethodResult) handler.pendingResult;
                                    if (pending != null) {
                                        pending.error("file_error", "Could not open the Android file picker.", null);
                                    }
                                    handler.pendingResult = null;
                                    handler.pendingBackup = null;
                                }
                            }
                            return;
                        default:
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }

    public ChannelHandler(z.EventTime source, O.LoadEventInfo event, L.LoadData data, IOException error, boolean flag) {
        // Always kind 27, keeping only the load data; the event time, load info, error and flag
        // are not stored.
        this.kind = 27;
        this.target = data;
    }

    public ChannelHandler(z.EventTime source, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public ChannelHandler(z.EventTime source, Object target, long value) {
        // Kind 28 with the value discarded; no shown switch has a case 28, so each callback takes
        // its default branch.
        this.kind = 28;
        this.target = target;
    }
}
