/*
 * Immutable pair of a time in microseconds and sample bytes, kept without copying.
 */
package t0;

/**
 * One encoded sample: its time in microseconds and its bytes.
 */
public final class EncodedSample {
    public final long timeUs;
    public final byte[] data;

    public EncodedSample(long timeUs, byte[] data) {
        this.timeUs = timeUs;
        this.data = data;
    }
}
