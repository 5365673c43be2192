package A;

/**
 * The event that playback is advancing, with the wall-clock time in milliseconds when it began.
 */
public final class J_2 {
    public final long a;

    public J_2(long playoutStartSystemTimeMs) {
        this.a = playoutStartSystemTimeMs;
    }
}
