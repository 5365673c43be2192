/*
 * A mutable slot for one PlayerEvents listener, null until it is set.
 */
package A;

public final class PlayerEventsHolder {
    public PlayerEvents events;
}
