/*
 * Converts between frames, milliseconds and microseconds, and between media time and playout time
 * at a speed. The millisecond converters pass the unset time through, so it is never scaled into a
 * real time.
 */
package u;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Time maths for playback. -9223372036854775807L is an unset time and stays unset.
 */
public final class TimeMath {
    private static final long UNSET = -9223372036854775807L;

    // True for encodings that are not linear PCM, which the track passes through undecoded.
    public static boolean isPassthroughEncoding(int encoding) {
        return encoding != 2 && encoding != 3 && encoding != 4 && encoding != 21 && encoding != 22;
    }

    // Frames at sampleRate to microseconds.
    public static long framesToDurationUs(int sampleRate, long frames) {
        // Rounds down: 1 frame at 44100 Hz is 1000000/44100 = 22.67 us, giving 22.
        return scale(frames, 1000000L, sampleRate, RoundingMode.FLOOR);
    }

    // The media duration played in a playout duration at speed.
    public static long mediaDurationForPlayout(long playoutDurationUs, float speed) {
        // Speed 1 returns the input unrounded; at 2.0, 1000000 us of playout covers 2000000 us of
        // media.
        return speed == 1.0f ? playoutDurationUs : Math.round(playoutDurationUs * (double) speed);
    }

    // The playout duration that a media duration takes at speed.
    public static long playoutDurationForMedia(long mediaDurationUs, float speed) {
        return speed == 1.0f ? mediaDurationUs : Math.round(mediaDurationUs / (double) speed);
    }

    public static long msToUs(long timeMs) {
        return timeMs == UNSET ? UNSET : timeMs * 1000;
    }

    public static long usToMs(long timeUs) {
        return timeUs == UNSET ? UNSET : timeUs / 1000;
    }

    // value * multiplier / divisor without overflow, rounded as the mode says.
    public static long scale(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        // A zero divisor, or a result that does not fit in a long, throws ArithmeticException.
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplier)).divide(BigDecimal.valueOf(divisor), 0, roundingMode).longValueExact();
    }

    public static long constrain(long value, long min, long max) {
        // min wins when it exceeds max, so constrain(5, 10, 0) gives 10.
        return Math.max(min, Math.min(value, max));
    }
}
