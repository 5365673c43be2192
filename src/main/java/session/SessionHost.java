/*
 * Owns one state holder, created with the host and never replaced.
 */
package session;

/**
 * Holds the state of the current session.
 */
public final class SessionHost {
    public final StateHolder holder = new StateHolder();
}
