/*
 * invoke receives the listener as an Object, so implementations cast it.
 */
package u;

/**
 * An event that is delivered to one listener at a time.
 */
public interface ListenerEvent {
    void invoke(Object listener);
}
