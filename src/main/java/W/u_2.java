package W;

/**
 * A stream's metadata: e samples a second and j samples in all.
 */
public final class u_2 {
    public final long e;
    public final long j;

    public u_2(long sampleRate, long totalSamples) {
        this.e = sampleRate;
        this.j = totalSamples;
    }
}
