package A;

/**
 * Holds the audio track's owner; i is the player holder that position events go to.
 */
public final class K_2 {
    public Object i;
}
