/*
 * Pairs an AudioTrack with the AudioTrackHolder whose owner receives the track's position events.
 * Both references are fixed at construction.
 */
package A;

import android.media.AudioTrack;

/**
 * The audio track whose timestamps are polled, with its holder.
 */
public final class TimestampPoller {
    public final AudioTrack audioTrack;
    public final AudioTrackHolder holder;

    public TimestampPoller(AudioTrack audioTrack, AudioTrackHolder holder) {
        this.audioTrack = audioTrack;
        this.holder = holder;
    }
}
