package z;

/**
 * When a player event happened.
 */
public final class EventTime {
}
