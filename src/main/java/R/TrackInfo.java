/*
 * An immutable record of one track. It is identified by the renderer index, its TrackGroup and its
 * index within that group, and it carries the selection parameters and the support value the
 * renderer reported for it.
 */
package R;

/**
 * One track of a group, with the support the renderer gives it.
 */
public final class TrackInfo {
    public final int rendererIndex;
    public final r.TrackGroup group;
    public final int trackIndex;
    public final SelectionParameters parameters;
    public final int support;

    public TrackInfo(int rendererIndex, r.TrackGroup group, int trackIndex, SelectionParameters parameters, int support) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.support = support;
    }
}
