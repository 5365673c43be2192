/*
 * Holds only the number of tracks in the group, as length.
 */
package r;

/**
 * A group of tracks.
 */
public final class TrackGroup {
    public final int length;

    public TrackGroup(int length) {
        this.length = length;
    }
}
