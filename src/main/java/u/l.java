package u;

/**
 * An event that is delivered to one listener at a time.
 */
public interface l {
    void a(Object listener);
}
