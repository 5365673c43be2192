package z;

/**
 * Collects what the player reports: o the last value, y and z_3 running counts, w the data type
 * of the last load.
 */
public final class i_2 {
    public r.F_2 o;
    public int y;
    public int z_3;
    public int w;
}
