// Stand-in for the Vosk recognizer. It reads 16-bit mono PCM; each voiced stretch is one word,
// whose line in the model's word list is its pitch in hundreds of hertz (300 Hz is line 3). A
// stretch ends with 0.3 s of silence.
package org.vosk;

import java.util.Collections;

import org.json.JSONObject;

public class Recognizer implements AutoCloseable {
    private static final double VOICE_RMS = 0.02d;

    private final Model model;
    private final float sampleRate;
    private final int frameSamples;
    private double frameSquares;
    private int frameCount;
    private int frameCrossings;
    private int previousSample;
    private long voicedSamples;
    private long voicedCrossings;
    private long silentSamples;
    private String result = "";

    public Recognizer(Model model, float sampleRate) {
        this.model = model;
        this.sampleRate = sampleRate;
        this.frameSamples = Math.max(1, (int) (sampleRate / 100));
    }

    // Returns true when a word ended in this chunk; getResult then gives it.
    public boolean acceptWaveForm(byte[] data, int length) {
        boolean ended = false;
        for (int offset = 0; offset + 1 < length; offset += 2) {
            int sample = (short) ((data[offset] & 255) | (data[offset + 1] << 8));
            double normalized = sample / 32768.0d;
            frameSquares += normalized * normalized;
            if ((sample < 0) != (previousSample < 0)) {
                frameCrossings++;
            }
            previousSample = sample;
            if (++frameCount == frameSamples) {
                ended |= endFrame();
            }
        }
        return ended;
    }

    private boolean endFrame() {
        boolean voiced = Math.sqrt(frameSquares / frameCount) >= VOICE_RMS;
        boolean ended = false;
        if (voiced) {
            voicedSamples += frameCount;
            voicedCrossings += frameCrossings;
            silentSamples = 0;
        } else if (voicedSamples > 0) {
            silentSamples += frameCount;
            if (silentSamples >= sampleRate * 0.3f) {
                result = join(result, word());
                voicedSamples = 0;
                voicedCrossings = 0;
                ended = true;
            }
        }
        frameSquares = 0;
        frameCount = 0;
        frameCrossings = 0;
        return ended;
    }

    // The pitch is half the zero crossings a second, rounded to hundreds of hertz.
    private String word() {
        if (voicedSamples == 0) {
            return "";
        }
        double hertz = voicedCrossings / 2.0d * sampleRate / voicedSamples;
        int line = (int) Math.round(hertz / 100);
        return line >= 1 && line <= model.words.size() ? model.words.get(line - 1).trim() : "";
    }

    private static String join(String first, String second) {
        return first.isEmpty() ? second : second.isEmpty() ? first : first + " " + second;
    }

    private static String json(String key, String value) {
        return new JSONObject(Collections.singletonMap(key, value)).toString();
    }

    public String getResult() {
        String text = result;
        result = "";
        return json("text", text);
    }

    public String getPartialResult() {
        return json("partial", word());
    }

    // Ends the word in progress and gives everything not yet returned.
    public String getFinalResult() {
        String text = join(result, word());
        result = "";
        voicedSamples = 0;
        voicedCrossings = 0;
        return json("text", text);
    }

    @Override
    public void close() {
        // Keeps the model and the frame sums, so the object stays usable; Vosk's close frees the
        // native recognizer.
        voicedSamples = 0;
        result = "";
    }
}
