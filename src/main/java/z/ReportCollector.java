/*
 * Plain mutable fields that start at null and zero and are changed directly by callers.
 */
package z;

/**
 * Collects what the player reports: the last value, running counts of dropped and rendered
 * frames, and the data type of the last load.
 */
public final class ReportCollector {
    public r.F_2 lastValue;
    public int droppedFrames;
    public int renderedFrames;
    public int lastDataType;
}
