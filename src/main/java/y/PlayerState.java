/*
 * Holds a fixed reference to the player's metadata holder.
 */
package y;

/**
 * A player's listener state, with the player.
 */
public final class PlayerState {
    public final PlayerMetadata player;

    public PlayerState(PlayerMetadata player) {
        this.player = player;
    }
}
