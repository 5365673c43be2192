package r;

/**
 * A group of a tracks.
 */
public final class Q_2 {
    public final int a;

    public Q_2(int length) {
        this.a = length;
    }
}
