/*
 * Robolectric tests that play the Dart side of the "vosk" method channel: each test launches a
 * Dart object, calls start, stop, cancel, initialize or dispose with an argument map, and checks
 * the answer's result or error code, or the event maps gathered while PCM is fed to the
 * microphone. awaitUntil waits on a condition over those events, so each test first waits for the
 * event it depends on and only then asserts. Tests that interrupt speech pass a latch to the
 * microphone and count it down only after stop or cancel has been answered.
 */
package com.lanlenix.theresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import example.Dart;

import host.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechChannelTest {
    /**
     * Id 5 passes the session check; refusals shows that 0 or a missing sessionId gives
     * invalid_session.
     */
    private static final Map<String, Object> SESSION = Map.of("sessionId", 5);

    // 16 kHz 16-bit PCM, half a second for each pitch in hertz; 0 is silence.
    private static byte[] tones(int... hertz) {
        byte[] pcm = new byte[hertz.length * 16000];
        for (int i = 0; i < pcm.length / 2; i++) {
            // Each pitch fills 8000 samples of 2 bytes, so tones(300, 0) is 32000 bytes and sample
            // 8000 already reads hertz[1]; amplitude 9000 of 32768 keeps the RMS near 0.19, far
            // above the recognizer stub's 0.02 voice threshold, while a pitch of 0 gives sin(0) =
            // 0, which counts as silence.
            int sample = (int) (9000 * Math.sin(2 * Math.PI * hertz[i / 8000] * i / 16000.0));
            // Low byte first, as the recognizer stub reads it.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static List<Object> types(Dart dart) {
        List<Object> types = new ArrayList<>();
        for (Object event : dart.events()) {
            types.add(((Map) event).get("type"));
        }
        return types;
    }

    private static Object lastText(Dart dart) {
        // Throws while no event has arrived, so callers wait for final first.
        return ((Map) dart.events().get(dart.events().size() - 1)).get("text");
    }

    private static Dart listening(byte[] pcm, CountDownLatch hold) {
        Dart dart = Dart.launch();
        dart.grantMicrophone();
        Dart.microphone(pcm, hold);
        // Start must answer TRUE, so every listening test also fails when the permission or
        // session checks refuse.
        assertEquals(Boolean.TRUE, dart.call("vosk", "start", SESSION).result);
        return dart;
    }

    @Test
    public void initializeCopiesTheModelOnlyWhenItsUuidDiffers() throws Exception {
        Dart dart = Dart.launch();
        assertEquals(Boolean.TRUE, dart.call("vosk", "initialize", Map.of()).result);
        File model = new File(dart.activity.getExternalFilesDir(null), "vosk-models/model-cn");
        File words = new File(model, "words.txt");
        assertTrue(words.isFile());

        dart.call("vosk", "dispose", Map.of());
        assertTrue(words.delete());
        // With the model disposed and words.txt gone, initialize cannot load: the uuid is
        // unchanged, so nothing is copied again and the word list is missing.
        assertEquals("vosk_error", dart.call("vosk", "initialize", Map.of()).errorCode);

        // A different uuid forces a fresh copy, which brings words.txt back.
        Files.writeString(new File(model, "uuid").toPath(), "older\n");
        assertEquals(Boolean.TRUE, dart.call("vosk", "initialize", Map.of()).result);
        assertTrue(words.isFile());
        assertNotNull(dart.activity.model);
    }

    @Test
    public void tonesAndSilenceEndInTheirWords() {
        Dart dart = listening(tones(300, 0, 500, 0, 0, 0, 0), null);
        dart.awaitUntil(() -> types(dart).contains("final"));
        List<Object> types = types(dart);
        assertEquals("listening", types.get(0));
        assertTrue(types.contains("progress"));
        assertTrue(types.contains("partial"));
        assertEquals(List.of("processing", "final"), types.subList(types.size() - 2, types.size()));
        assertEquals("再见 晚安", lastText(dart));
    }

    @Test
    public void stopFinishesTheWordInProgress() {
        CountDownLatch hold = new CountDownLatch(1);
        long started = SystemClock.elapsedRealtime();
        // The latch holds the microphone after the tone, so the final has to come from stop and
        // not from trailing silence.
        Dart dart = listening(tones(400), hold);
        dart.awaitUntil(() -> types(dart).contains("partial"));
        assertEquals(Boolean.TRUE, dart.call("vosk", "stop", SESSION).result);
        hold.countDown();
        dart.awaitUntil(() -> types(dart).contains("final"));
        assertEquals("早上好", lastText(dart));
        // The microphone's clock: half a second of tone and one more read, not the 1.5 s of
        // silence that ends an utterance on its own.
        assertTrue(SystemClock.elapsedRealtime() - started < 1000);
    }

    @Test
    public void cancelEndsWithoutAFinal() {
        CountDownLatch hold = new CountDownLatch(1);
        Dart dart = listening(tones(400), hold);
        dart.awaitUntil(() -> types(dart).contains("partial"));
        assertEquals(Boolean.TRUE, dart.call("vosk", "cancel", SESSION).result);
        hold.countDown();
        // No final will arrive, so the test waits for the activity's state to return to 0 before
        // checking that nothing was emitted.
        dart.awaitUntil(() -> dart.activity.lastState == 0);
        assertFalse(types(dart).contains("processing"));
        assertFalse(types(dart).contains("final"));
    }

    @Test
    public void silenceEndsIdle() {
        Dart dart = listening(new byte[0], null);
        dart.awaitUntil(() -> types(dart).contains("idle"));
        assertFalse(types(dart).contains("final"));
    }

    @Test
    public void disposeClosesTheModel() {
        Dart dart = Dart.launch();
        dart.call("vosk", "initialize", Map.of());
        assertEquals(Boolean.TRUE, dart.call("vosk", "dispose", Map.of()).result);
        assertNull(dart.activity.model);
    }

    @Test
    public void refusals() {
        Dart dart = Dart.launch();
        // The session is valid here, so only the missing grant can cause this error.
        assertEquals("microphone_permission", dart.call("vosk", "start", SESSION).errorCode);
        dart.grantMicrophone();
        assertEquals("invalid_session", dart.call("vosk", "start", Map.of("sessionId", 0)).errorCode);
        assertEquals("invalid_session", dart.call("vosk", "start", Map.of()).errorCode);
        // An unknown method is answered notImplemented rather than with an error code.
        Engine.Answer unknown = dart.call("vosk", "pause", Map.of());
        assertTrue(unknown.notImplemented);
    }
}
