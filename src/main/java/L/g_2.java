package L;

/**
 * What a load carries; a is its data type.
 */
public final class g_2 {
    public final int a;

    public g_2(int dataType) {
        this.a = dataType;
    }
}
