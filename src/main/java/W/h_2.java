package W;

/**
 * Turns a time in microseconds into the target it is searched by.
 */
public interface h_2 {
    long g(long timeUs);
}
