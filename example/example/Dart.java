/*
 * Drives MainActivity under Robolectric the way the Dart side would. launch builds the activity,
 * and send and call pass method calls through its engine, then spin the main looper. awaitUntil
 * polls a condition and idles the looper between checks. microphone replaces the static source
 * that the shadow AudioRecord reads from, so it applies to every recorder the app opens.
 * answerPicker answers the activity's pending for-result start, and events reads what the engine
 * collected on the events channel.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanlenix.theresa.MainActivity;

import host.Engine;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the Dart side of the app under Robolectric: launches MainActivity, sends method calls,
 * answers the document picker, feeds the microphone and reads the speech events.
 */
public final class Dart {
    public final MainActivity activity;

    public Dart(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * setup() takes the activity through its lifecycle to a resumed state, so the engine exists
     * before the first send.
     */
    public static Dart launch() {
        return new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public void grantMicrophone() {
        // The permission is granted on the shadow application, so the app's permission checks
        // report it granted without any dialog.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    /**
     * The microphone gives pcm, then waits for hold when one is given, then silence. Each read
     * moves the clock on by the time its audio lasts, as a real microphone does.
     */
    public static void microphone(byte[] pcm, CountDownLatch hold) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts the bytes of pcm already handed out. It only grows, so pcm plays once and is
            // never repeated.
            int served;

            @Override
            public int readInByteArray(byte[] target, int offset, int size, boolean isBlocking) {
                // This is what is left of pcm, capped at size. Once pcm is used up it is 0, which
                // selects the silence branch.
                int count = Math.min(size, pcm.length - served);
                if (count > 0) {
                    System.arraycopy(pcm, served, target, offset, count);
                    served += count;
                } else {
                    // After pcm ends, each read first waits on hold when one is given, then fills
                    // the whole request with zero bytes, so the recorder keeps getting silence
                    // rather than an end of input.
                    awaitHold(hold);
                    count = size;
                    Arrays.fill(target, offset, offset + size, (byte) 0);
                }
                // 32 bytes count as one millisecond: a 3200-byte read moves the clock 100 ms, and
                // a read under 32 bytes moves it 0.
                ShadowSystemClock.advanceBy(Duration.ofMillis(count / 32));
                return count;
            }
        });
    }

    /**
     * An interrupt ends the wait early and is set again on the thread instead of being thrown, so
     * the read still returns silence.
     */
    private static void awaitHold(CountDownLatch hold) {
        try {
            if (hold != null) {
                hold.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Sends a call and runs the main looper once, so the app has taken it.
    public Engine.Answer send(String channel, String method, Map<String, Object> arguments) {
        // The package prefix is added here, so callers pass only the short channel name after the
        // slash.
        Engine.Answer answer = activity.engine.send("com.lanlenix.theresa/" + channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * Like send, but blocks in awaitUntil until the answer reports done, and fails after 30
     * seconds.
     */
    public Engine.Answer call(String channel, String method, Map<String, Object> arguments) {
        Engine.Answer answer = send(channel, method, arguments);
        awaitUntil(() -> answer.done);
        return answer;
    }

    // Runs the main looper until the condition holds, then once more for what was posted with it.
    public void awaitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the shadow clock, which the microphone source
        // moves on its own.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the app.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to post work before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Answers the open document picker with the file, or cancels it when file is null; returns
    // the picker's request, or null when none is open.
    public Intent answerPicker(File file) {
        // Each request is taken from the shadow's queue as it is answered, so a picker request is
        // answered at most once.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        Intent data = file == null ? null : new Intent().setData(Uri.fromFile(file));
        // This delivers the activity-result callback for the request's intent. A cancel carries no
        // data, and an answer carries the file's Uri.
        shadowOf(activity).receiveResult(request.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return request.intent;
    }

    public List<Object> events() {
        // When nothing has been recorded on the events channel yet, a new empty list is returned.
        return activity.engine.events.getOrDefault("com.lanlenix.theresa/vosk_events", new ArrayList<>());
    }
}
