/*
 * An immutable pair of longs fixed at construction: the sample rate and the total sample count.
 */
package W;

/**
 * A stream's metadata: samples a second and samples in all.
 */
public final class StreamMetadata {
    public final long sampleRate;
    public final long totalSamples;

    public StreamMetadata(long sampleRate, long totalSamples) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }
}
