/*
 * Immutable group of cues with a start, duration and end in microseconds, all stored as given; the
 * constructor does not check that start plus duration equals end.
 */
package t0;

import com.google.common.collect.ImmutableList;

/**
 * Cues with their timing: the start, the duration and the end, in microseconds.
 */
public final class CuesWithTiming {
    public final ImmutableList cues;
    public final long startTimeUs;
    public final long durationUs;
    public final long endTimeUs;

    public CuesWithTiming(ImmutableList cues, long startTimeUs, long durationUs, long endTimeUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.endTimeUs = endTimeUs;
    }
}
