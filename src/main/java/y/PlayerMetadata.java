/*
 * Mutable holder for the player's current metadata, which may be replaced.
 */
package y;

/**
 * The metadata a player shows now.
 */
public final class PlayerMetadata {
    public r.Metadata metadata;
}
