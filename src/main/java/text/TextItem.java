/*
 * Mutable builder whose fields start unset and are filled in by callers; build turns them into a
 * BitmapTextItem.
 */
package text;

/**
 * Builds a text cue. Unset numbers are Integer.MIN_VALUE and -Float.MAX_VALUE.
 */
public final class TextItem {
    public CharSequence text;
    public float line = -3.4028235E38F;
    public int lineType = Integer.MIN_VALUE;
    public int lineAnchor = Integer.MIN_VALUE;
    public float position = -3.4028235E38F;
    public float size = -3.4028235E38F;
    public float textSize = -3.4028235E38F;
    public int textSizeType = Integer.MIN_VALUE;
    public int verticalType = Integer.MIN_VALUE;

    public BitmapTextItem build() {
        // Fields it does not track are fixed: no alignments or bitmap, unset position anchor and
        // bitmap height, the window color flag false, no shear, and z index 0.
        return new BitmapTextItem(text, null, null, null, line, lineType, lineAnchor, position, Integer.MIN_VALUE, textSizeType, textSize, size, -3.4028235E38F, false, -16777216, verticalType, 0.0F, 0);
    }
}
