/*
 * An immutable event value; the start time is fixed when it is constructed and read by whoever
 * receives it through PlayerEvents.
 */
package A;

/**
 * The event that playback is advancing, with the wall-clock time in milliseconds when it began.
 */
public final class PlaybackAdvancing {
    public final long playoutStartSystemTimeMs;

    public PlaybackAdvancing(long playoutStartSystemTimeMs) {
        this.playoutStartSystemTimeMs = playoutStartSystemTimeMs;
    }
}
