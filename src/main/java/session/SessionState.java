/*
 * Owns a session view for good and a label that may change.
 */
package session;

/**
 * A session's view and the label it shows.
 */
public final class SessionState {
    public final SessionView view = new SessionView();
    public String label;
}
