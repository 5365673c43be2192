package r;

/**
 * A value that player listeners are told of.
 */
public final class C_2 {
}
