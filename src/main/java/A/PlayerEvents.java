package A;

/**
 * Receives player events; flag -1 sends an event to every listener.
 */
public interface PlayerEvents {
    void e(int flag, J_2 event);
}
