/*
 * Tracks the playback position of an AudioTrack in frames and microseconds, extending the track's
 * 32-bit head counter into a 64-bit count. getPlaybackHeadPosition polls the counter at most every
 * 5 ms and folds each wrap into wrapCount or wrapOffset; once stopTimeUs is set,
 * estimatePlaybackPosition extrapolates from elapsed time instead. getAdjustedPosition turns
 * either source into a position net of positionOffset, and maybeNotifyPosition sends a one-shot
 * PlaybackAdvancing event through the holder's owner once a pending position is reached.
 */
package app.core;

import A.AudioTrackHolder;
import A.PlaybackAdvancing;
import A.PlayerEventsHolder;
import A.TimestampPoller;

import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.math.RoundingMode;

public final class AudioTrackPositionTracker {
    public long startOffset;
    public long lastUpdateTime;
    public long lastPollTime;
    public int state;
    public int mode;
    public long pausedPositionUs;
    public long endPositionUs;
    public final AudioTrackHolder audioTrackHolder;
    public final u.Clock clock;
    public final AudioTrack audioTrack;
    public Method getLatencyMethod;
    public final long[] recentPositions;
    public long unsetLatencyTime;
    public long lastPositionChangeUs;
    public final TimestampPoller timestampPoller;
    public final int sampleRate;
    public final boolean isPassthrough;
    public final long bufferDurationUs;
    public long lastHeadPosition;
    public long wrapCount;
    public boolean wrapPending;
    public long wrapOffset;
    /**
     * Holds -9223372036854775807L while unset; every position method checks it against that value
     * to tell whether the track has stopped.
     */
    public long stopTimeUs;
    public long underrunStartUs;
    public long baseOffset;
    public long positionOffset;
    public float playbackSpeed;
    public long pendingNotifyUs;

    public AudioTrackPositionTracker(AudioTrackHolder audioTrackHolder, u.Clock clock, AudioTrack audioTrack, int playbackState, int bufferSizeFrames, int bufferSizeBytes) {
        this.audioTrackHolder = audioTrackHolder;
        this.clock = clock;
        this.audioTrack = audioTrack;
        try {
            // Resolved by reflection, so a platform without getLatency leaves the field null
            // instead of failing construction.
            getLatencyMethod = AudioTrack.class.getMethod("getLatency", null);
        } catch (NoSuchMethodException e) {
        }
        this.recentPositions = new long[10];
        this.unsetLatencyTime = -9223372036854775807L;
        this.lastPositionChangeUs = -9223372036854775807L;
        this.timestampPoller = new TimestampPoller(audioTrack, audioTrackHolder);
        this.sampleRate = audioTrack.getSampleRate();
        boolean isPassthrough = u.TimeMath.isPassthroughEncoding(playbackState);
        this.isPassthrough = isPassthrough;
        // Only passthrough tracks get a buffer duration; the integer division bufferSizeBytes /
        // bufferSizeFrames runs only then, and it throws ArithmeticException if bufferSizeFrames
        // is zero.
        this.bufferDurationUs = isPassthrough ? u.TimeMath.framesToDurationUs(this.sampleRate, bufferSizeBytes / bufferSizeFrames) : -9223372036854775807L;
        this.lastHeadPosition = 0L;
        this.wrapCount = 0L;
        this.wrapPending = false;
        this.wrapOffset = 0L;
        this.stopTimeUs = -9223372036854775807L;
        this.underrunStartUs = -9223372036854775807L;
        this.baseOffset = 0L;
        this.positionOffset = 0L;
        this.playbackSpeed = 1.0f;
        this.pendingNotifyUs = -9223372036854775807L;
    }

    public final long getPlaybackHeadPosition() {
        long position;
        // After stop the head counter is not read; the time-based estimate is capped at
        // endPositionUs.
        if (this.stopTimeUs != -9223372036854775807L) {
            position = Math.min(this.endPositionUs, estimatePlaybackPosition());
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - this.lastPollTime >= 5) {
                AudioTrack track = this.audioTrack;
                int playState = track.getPlayState();
                poll:
                if (playState != 1) {
                    long playbackHeadPosition = track.getPlaybackHeadPosition() & 4294967295L;
                    if (Build.VERSION.SDK_INT <= 29) {
                        // A head position stuck at zero while playing is ignored and the underrun start is noted.
                        if (playbackHeadPosition == 0 && this.lastHeadPosition > 0 && playState == 3) {
                            if (this.underrunStartUs == -9223372036854775807L) {
                                this.underrunStartUs = elapsedRealtime;
                            }
                            // Leaving the block still records lastPollTime below, so the stuck
                            // reading is not retried within 5 ms.
                            break poll;
                        }
                        this.underrunStartUs = -9223372036854775807L;
                    }
                    long previous = this.lastHeadPosition;
                    // The 32-bit head position went backwards, so it wrapped around.
                    if (previous > playbackHeadPosition) {
                        // Example: a previous reading of 4294967000 and a new one of 100 with no
                        // pending wrap raise wrapCount to 1, so the result becomes 100 +
                        // 4294967296 = 4294967396; with wrapPending set, the previous reading is
                        // added to wrapOffset instead.
                        if (this.wrapPending) {
                            this.wrapOffset += previous;
                            this.wrapPending = false;
                        } else {
                            this.wrapCount += 1;
                        }
                    }
                    this.lastHeadPosition = playbackHeadPosition;
                }
                this.lastPollTime = elapsedRealtime;
            }
            position = this.lastHeadPosition + this.wrapOffset + (this.wrapCount << 32);
        }
        return position;
    }

    public final long getAdjustedPosition(long positionUs) {
        long position;
        // Mode 0 derives time from the frame counter; any other mode scales the caller's
        // positionUs plus startOffset by playbackSpeed.
        if (this.mode == 0) {
            if (this.stopTimeUs != -9223372036854775807L) {
                position = u.TimeMath.framesToDurationUs(this.sampleRate, estimatePlaybackPosition());
            } else {
                position = u.TimeMath.framesToDurationUs(this.sampleRate, getPlaybackHeadPosition());
            }
            position = Math.max(0L, position - this.positionOffset);
        } else {
            position = Math.max(0L, (u.TimeMath.mediaDurationForPlayout(positionUs + this.startOffset, this.playbackSpeed)) - this.positionOffset);
        }
        // After stop, the result never exceeds the duration of endPositionUs frames.
        return this.stopTimeUs != -9223372036854775807L ? Math.min(u.TimeMath.framesToDurationUs(this.sampleRate, this.endPositionUs), position) : position;
    }

    public final long estimatePlaybackPosition() {
        long advance;
        if (this.audioTrack.getPlayState() == 2) {
            advance = 0;
            return advance + this.pausedPositionUs;
        }
        long elapsedUs = u.TimeMath.mediaDurationForPlayout(u.TimeMath.msToUs(SystemClock.elapsedRealtime()) - this.stopTimeUs, this.playbackSpeed);
        // Elapsed time is scaled by sampleRate / 1000000 rounding up, so at 44100 Hz and speed 1,
        // 10000 us gives 441 frames and 10001 us gives 442.
        long elapsedFrames = u.TimeMath.scale(elapsedUs, this.sampleRate, 1000000L, RoundingMode.UP);
        advance = elapsedFrames;

        return advance + this.pausedPositionUs;
    }

    public final void maybeNotifyPosition(long positionUs) {
        long time;
        // Fires once: the marker is cleared before sending, so later calls do nothing until
        // pendingNotifyUs is set again.
        if (this.pendingNotifyUs != -9223372036854775807L && positionUs >= this.pendingNotifyUs) {
            time = u.TimeMath.playoutDurationForMedia(positionUs - this.pendingNotifyUs, this.playbackSpeed);
            this.pendingNotifyUs = -9223372036854775807L;
            // Backdates the wall-clock time by how far playback has already run past the marker,
            // converted to playout time at the current speed, so the event carries the moment the
            // marker was crossed.
            time = System.currentTimeMillis() - u.TimeMath.usToMs(time);
            // The holder's owner must be a PlayerEventsHolder, or this cast throws
            // ClassCastException.
            PlayerEventsHolder playerHolder = (PlayerEventsHolder) this.audioTrackHolder.owner;
            playerHolder.events.sendEvent(-1, new PlaybackAdvancing(time));
        }
    }
}
