package R;

import com.google.common.collect.ImmutableList;

/**
 * Makes the track information for each track of a group.
 */
public interface p_2 {
    ImmutableList d(int rendererIndex, r.Q_2 group, int[] supports);
}
