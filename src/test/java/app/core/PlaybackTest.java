/*
 * Drives AudioTrackPositionTracker against a Device whose head position and play state the test
 * sets, with Robolectric's clock advanced by hand. Head reads, adjusted positions and estimated
 * positions all derive from the raw frame count at 44100 frames per second, so the expected
 * numbers are worked out from that rate. The last tests cover the one-time position notice sent
 * through the holder's owner, and a release task that counts down the shared users of a static
 * executor.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import A.AudioTrackHolder;
import A.PlaybackAdvancing;
import A.PlayerEventsHolder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    // Stands for the device: the test sets the head position and play state it reports.
    static final class Device extends AudioTrack {
        int head;
        int playState = AudioTrack.PLAYSTATE_PLAYING;

        Device() {
            super(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        }

        @Override
        public int getPlaybackHeadPosition() {
            return head;
        }

        @Override
        public int getPlayState() {
            return playState;
        }
    }

    private final Device device = new Device();
    /**
     * Built on the device field, so tests change what the tracker reads by assigning device.head
     * and device.playState.
     */
    private final AudioTrackPositionTracker tracker = new AudioTrackPositionTracker(new AudioTrackHolder(), null, device, AudioFormat.ENCODING_PCM_16BIT, 2, 4096);

    private static void advanceMs(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void headPositionSurvivesWrapAround() {
        device.head = 100;
        assertEquals(100, tracker.getPlaybackHeadPosition());
        device.head = 50;
        // With the clock not moved, the lower raw value is not taken and the previous 100 comes
        // back.
        assertEquals(100, tracker.getPlaybackHeadPosition());
        advanceMs(5);
        // Once time has passed, the drop from 100 to 50 counts as the 32-bit counter wrapping,
        // which adds 2^32.
        assertEquals(50 + (1L << 32), tracker.getPlaybackHeadPosition());
        tracker.wrapPending = true;
        device.head = 10;
        advanceMs(5);
        // With wrapPending set, the next drop adds the last raw value, 50, instead of another
        // 2^32.
        assertEquals(10 + 50 + (1L << 32), tracker.getPlaybackHeadPosition());
    }

    @Test
    public void adjustedAndEstimatedPositions() {
        device.head = 44100;
        // 44100 frames at 44100 per second is one second, 1000000 µs.
        assertEquals(1000000, tracker.getAdjustedPosition(0));
        tracker.positionOffset = 2000000;
        // Subtracting an offset larger than the position gives 0, not a negative value.
        assertEquals(0, tracker.getAdjustedPosition(0));
        tracker.mode = 1;
        tracker.startOffset = 500;
        tracker.playbackSpeed = 2.0f;
        tracker.positionOffset = 1000;
        // The expected 2000 matches (1000 − 500) × 2 + 1000, built from the argument, start
        // offset, speed and offset.
        assertEquals(2000, tracker.getAdjustedPosition(1000));

        tracker.mode = 0;
        tracker.positionOffset = 0;
        tracker.playbackSpeed = 1.0f;
        tracker.stopTimeUs = SystemClock.elapsedRealtime() * 1000;
        tracker.pausedPositionUs = 100;
        tracker.endPositionUs = 44100;
        advanceMs(10);
        // 10 ms at 44100 frames per second is 441 frames, added to the paused position of 100.
        assertEquals(541, tracker.estimatePlaybackPosition());
        device.playState = AudioTrack.PLAYSTATE_PAUSED;
        // While the device reports paused, the estimate stays at the paused position.
        assertEquals(100, tracker.estimatePlaybackPosition());
        device.playState = AudioTrack.PLAYSTATE_PLAYING;
        advanceMs(2000);
        // After 2000 more ms the estimate would far pass 44100, so it is capped at endPositionUs,
        // and the adjusted position is one second again.
        assertEquals(44100, tracker.getPlaybackHeadPosition());
        assertEquals(1000000, tracker.getAdjustedPosition(0));
    }

    @Test
    public void pendingPositionIsNotifiedOnce() {
        List<PlaybackAdvancing> events = new ArrayList<>();
        PlayerEventsHolder player = new PlayerEventsHolder();
        player.events = (flag, event) -> events.add(event);
        tracker.audioTrackHolder.owner = player;
        tracker.pendingNotifyUs = 1000;
        // 500 is below pendingNotifyUs, so nothing is sent.
        tracker.maybeNotifyPosition(500);
        assertTrue(events.isEmpty());
        tracker.maybeNotifyPosition(3000);
        tracker.maybeNotifyPosition(4000);
        // Two calls past the threshold give one event, so the pending notice fires only once.
        assertEquals(1, events.size());
        // The start time is now minus (3000 − 1000) µs, which is 2 ms.
        assertEquals(System.currentTimeMillis() - 2, events.get(0).playoutStartSystemTimeMs);
    }

    @Test
    public void releaseTaskShutsTheExecutorForTheLastUser() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        PlayerHolder.executor = executor;
        // With two users, the first release leaves the executor running.
        PlayerHolder.refCount = 2;
        List<Thread> callbacks = new ArrayList<>();
        Handler main = new Handler(Looper.getMainLooper());
        // The task releases the track, posts the callback to the main looper and lowers the count;
        // get() waits until it has finished.
        executor.submit(new VoskTask(device, main, (playback.ResultCallback) () -> callbacks.add(Thread.currentThread()), 0)).get();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, device.getState());
        shadowOf(Looper.getMainLooper()).idle();
        // The callback runs only once the main looper idles, and it runs on the test's own thread.
        assertEquals(List.of(Thread.currentThread()), callbacks);
        assertEquals(1, PlayerHolder.refCount);
        assertFalse(executor.isShutdown());

        executor.submit(new VoskTask(new Device(), main, (playback.ResultCallback) () -> callbacks.add(Thread.currentThread()), 0)).get();
        // The last user's release shuts the executor down and clears the static field.
        assertTrue(executor.isShutdown());
        assertNull(PlayerHolder.executor);
        assertEquals(0, PlayerHolder.refCount);
    }
}
