package t0;

/**
 * One encoded sample: a its time in microseconds, b its bytes.
 */
public final class g_2 {
    public final long a;
    public final byte[] b;

    public g_2(long timeUs, byte[] data) {
        this.a = timeUs;
        this.b = data;
    }
}
