package y;

/**
 * A player's listener state; a is the player.
 */
public final class y_2 {
    public final PlayerMetadata a;

    public y_2(PlayerMetadata player) {
        this.a = player;
    }
}
