/*
 * Tracks, across repeated detect calls, whether an audio stream holds speech and when listening
 * should stop. totalSamples only grows and inSpeech is never cleared here, so the state carries
 * over from call to call.
 */
package app.backup;

public final class SpeechDetector {
    public boolean inSpeech;
    public long silentSamples;
    public long totalSamples;
    public double peakRms;
    public long voiceSamples;

    // Reads 16-bit little-endian PCM; the RMS level of each chunk decides voice or silence.
    public final SpeechDecision detect(byte[] buffer, int length) {
        int limit = length;
        double sumSquares = 0.0d;
        int voiced = 0;
        int count = 0;
        // The offset + 1 < limit test drops a trailing odd byte, so count is in samples, not
        // bytes.
        for (int offset = 0; offset + 1 < limit; offset += 2) {
            int low = buffer[offset] & 255;
            int high = buffer[offset + 1];
            // The low byte comes first. For example, bytes 0x10 and 0x02 give 0x0210 = 528.
            int sample = low | (high << 8);
            if (sample >= 32768) {
                sample -= 65536;
            }
            double normalized = ((double) sample) / 32768.0d;
            sumSquares += normalized * normalized;
            count++;
        }
        if (count == 0) {
            return SpeechDecision.KEEP_LISTENING;
        }
        this.totalSamples += (long) count;
        double sqrt = Math.sqrt(sumSquares / ((double) count));
        // The threshold rises once speech has started: 0.018 before, then the larger of 0.0225 and
        // a quarter of peakRms. For example, a peakRms of 0.2 gives 0.05.
        if (sqrt >= (this.inSpeech ? Math.max(0.0225d, this.peakRms * 0.25d) : 0.018d)) {
            voiced = 1;
        }
        if (!this.inSpeech) {
            if (voiced != 0) {
                this.peakRms = Math.max(this.peakRms, sqrt);
                long voiceTotal = this.voiceSamples + ((long) count);
                this.voiceSamples = voiceTotal;
                // Speech starts only after voiced chunks reach 1920 samples in a row. A single
                // quiet chunk resets this count and peakRms.
                if (voiceTotal >= 1920) {
                    this.inSpeech = true;
                    this.silentSamples = 0;
                }
            } else {
                this.voiceSamples = 0;
                this.peakRms = 0.0d;
            }
        } else if (voiced != 0) {
            this.peakRms = Math.max(this.peakRms, sqrt);
            this.silentSamples = 0;
        } else {
            this.silentSamples += (long) count;
        }
        long total = this.totalSamples;
        // 1,440,000 samples is a hard cap that ends listening whatever else holds.
        if (total >= 1440000) {
            return this.inSpeech ? SpeechDecision.TRANSCRIBE : SpeechDecision.NO_SPEECH;
        }
        // With no speech started, the detector gives up after 160,000 samples.
        if (!this.inSpeech && total >= 160000) {
            return SpeechDecision.NO_SPEECH;
        }
        // After speech has started, 24,000 silent samples end the utterance.
        if (this.inSpeech && this.silentSamples >= 24000) {
            return SpeechDecision.TRANSCRIBE;
        }
        return SpeechDecision.KEEP_LISTENING;
    }
}
