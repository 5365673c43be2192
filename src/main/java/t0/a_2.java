package t0;

import com.google.common.collect.ImmutableList;

/**
 * Cues with their timing: a the cues, b the start, c the duration and d the end, in microseconds.
 */
public final class a_2 {
    public final ImmutableList a;
    public final long b;
    public final long c;
    public final long d;

    public a_2(ImmutableList cues, long startTimeUs, long durationUs, long endTimeUs) {
        this.a = cues;
        this.b = startTimeUs;
        this.c = durationUs;
        this.d = endTimeUs;
    }
}
