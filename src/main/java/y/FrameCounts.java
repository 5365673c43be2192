/*
 * Immutable pair of dropped and rendered frame counts, stored as given without range checks.
 */
package y;

/**
 * Counts to add: dropped frames and frames rendered.
 */
public final class FrameCounts {
    public final int droppedFrames;
    public final int renderedFrames;

    public FrameCounts(int droppedFrames, int renderedFrames) {
        this.droppedFrames = droppedFrames;
        this.renderedFrames = renderedFrames;
    }
}
