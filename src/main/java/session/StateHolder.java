/*
 * Holds one value in a volatile field, so writes are seen across threads.
 */
package session;

public final class StateHolder {
    public volatile Object value;
}
