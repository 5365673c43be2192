package y;

/**
 * Forwards load events of the source list b.
 */
public final class X_2 {
    public final SourceList b;

    public X_2(SourceList sources) {
        this.b = sources;
    }
}
