package y;

/**
 * Counts to add: g dropped frames and e frames rendered.
 */
public final class c_2 {
    public final int g;
    public final int e;

    public c_2(int g, int e) {
        this.g = g;
        this.e = e;
    }
}
