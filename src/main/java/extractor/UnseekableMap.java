/*
 * Holds a duration in microseconds and the byte position that playback restarts from; the
 * one-argument constructor restarts from 0.
 */
package extractor;

/**
 * A seek map that can only start over, from startPosition.
 */
public final class UnseekableMap {
    public final long durationUs;
    public final long startPosition;

    public UnseekableMap(long durationUs) {
        this(durationUs, 0L);
    }

    public UnseekableMap(long durationUs, long startPosition) {
        this.durationUs = durationUs;
        this.startPosition = startPosition;
    }
}
