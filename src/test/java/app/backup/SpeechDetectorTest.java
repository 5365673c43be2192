/*
 * Tests a speech detector by feeding it made-up 100 ms audio chunks and checking the decision
 * after a set number of chunks. One test expects speech followed by silence to end in TRANSCRIBE
 * on the 15th silent chunk. The other expects silence alone to end in NO_SPEECH on the 100th
 * chunk.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeechDetectorTest {
    // 100 ms chunks of 16 kHz 16-bit PCM: a 440 Hz tone at the given amplitude, or silence at 0.
    private static byte[] chunk(double amplitude) {
        // 1600 samples of 2 bytes each are 100 ms at 16000 Hz.
        byte[] pcm = new byte[3200];
        for (int i = 0; i < 1600; i++) {
            int sample = (int) (amplitude * 32767 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Low byte first, so samples are little-endian.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static SpeechDecision feed(SpeechDetector detector, byte[] chunk, int count) {
        SpeechDecision decision = SpeechDecision.KEEP_LISTENING;
        // Stops at the first decision other than KEEP_LISTENING, so the result shows when the
        // detector decided.
        for (int i = 0; i < count && decision == SpeechDecision.KEEP_LISTENING; i++) {
            decision = detector.detect(chunk, chunk.length);
        }
        return decision;
    }

    @Test
    public void speechThenSilenceIsTranscribed() {
        SpeechDetector detector = new SpeechDetector();
        assertEquals(SpeechDecision.KEEP_LISTENING, feed(detector, chunk(0.3), 5));
        // 14 silent chunks, 1.4 s, must still keep listening; the 15th must decide.
        assertEquals(SpeechDecision.KEEP_LISTENING, feed(detector, chunk(0), 14));
        assertEquals(SpeechDecision.TRANSCRIBE, feed(detector, chunk(0), 1));
    }

    @Test
    public void silenceAloneIsNoSpeech() {
        SpeechDetector detector = new SpeechDetector();
        assertEquals(SpeechDecision.KEEP_LISTENING, feed(detector, chunk(0), 99));
        assertEquals(SpeechDecision.NO_SPEECH, feed(detector, chunk(0), 1));
    }
}
