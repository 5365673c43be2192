package t;

/**
 * A value that player listeners are told of.
 */
public final class c_2 {
}
