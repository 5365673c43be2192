/*
 * Immutable placement of a region's cues: horizontal position, line with its type and anchor, box
 * width and height, text size with its type, and vertical writing type.
 */
package layout;

/**
 * Where a region's cues are placed.
 */
public final class StyleSpec {
    public final float position;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float width;
    public final float height;
    public final int textSizeType;
    public final float textSize;
    public final int verticalType;

    /**
     * Every value is stored as given, with no range checks.
     */
    public StyleSpec(float position, float line, int lineType, int lineAnchor, float width, float height, int textSizeType, float textSize, int verticalType) {
        this.position = position;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.width = width;
        this.height = height;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.verticalType = verticalType;
    }
}
