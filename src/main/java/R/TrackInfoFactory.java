/*
 * A single-method factory: given a renderer index, a group and one support value for each of the
 * group's tracks, it returns an immutable list.
 */
package R;

import com.google.common.collect.ImmutableList;

/**
 * Makes the track information for each track of a group.
 */
public interface TrackInfoFactory {
    ImmutableList createTrackInfos(int rendererIndex, r.TrackGroup group, int[] supports);
}
