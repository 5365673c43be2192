/*
 * Callback with one method, run once an audio track is released.
 */
package playback;

/**
 * Told on its handler's thread that an audio track has been released.
 */
public interface ResultCallback {
    void onReleased();
}
