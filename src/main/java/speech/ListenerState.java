/*
 * Keeps a listening flag and a speech listener in volatile fields, seen across threads.
 */
package speech;

public final class ListenerState {
    public volatile boolean listening;
    public volatile SpeechListener listener;
}
