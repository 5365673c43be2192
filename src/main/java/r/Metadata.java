package r;

/**
 * The metadata that player listeners are told of.
 */
public final class Metadata {
}
