/*
 * A bare mutable slot: owner starts null and is typed Object, so readers must cast it.
 */
package A;

/**
 * Holds the audio track's owner, the player events holder that position events go to.
 */
public final class AudioTrackHolder {
    public Object owner;
}
