/*
 * A single-method mapping from microseconds to a long target, usable as a lambda.
 */
package W;

/**
 * Turns a time in microseconds into the target it is searched by.
 */
public interface TimeToTarget {
    long targetFor(long timeUs);
}
