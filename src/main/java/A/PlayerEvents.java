/*
 * A single-method listener, so a lambda can implement it.
 */
package A;

/**
 * Receives player events; flag -1 sends an event to every listener.
 */
public interface PlayerEvents {
    void sendEvent(int flag, PlaybackAdvancing event);
}
