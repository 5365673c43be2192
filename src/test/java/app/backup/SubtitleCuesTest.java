/*
 * Builds a small timed text tree with styles, regions and one embedded image, and hands it to
 * BackupHandler. Two things are checked: the sorted list of distinct event times with its lookup,
 * and the entries active at one moment. cues() rebuilds everything for each call, so neither test
 * sees state left by the other. The second test traces whitespace trimming, line breaks, dropped
 * ruby text and span offsets through to the output text.
 */
package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.List;

import layout.InlineSpan;
import layout.StyleSpec;
import layout.TextLayoutTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.BitmapTextItem;

@RunWith(RobolectricTestRunner.class)
public class SubtitleCuesTest {
    /**
     * Equals Long.MIN_VALUE + 1. Nodes given it as start and end add nothing to the event times
     * checked below, which hold only the five explicit values.
     */
    private static final long OPEN = -9223372036854775807L;
    /**
     * Base64 image data stored under the key img1. The picture test expects it to give a bitmap
     * one pixel wide.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private static TextLayoutTree node(String tag, long start, long end, String style, String region, String image) {
        return new TextLayoutTree(tag, null, start, end, style, region, image);
    }

    private static TextLayoutTree text(String text) {
        // Text leaves carry no tag and take the OPEN times, so they add no event times of their
        // own.
        return new TextLayoutTree(null, text, OPEN, OPEN, null, "", null);
    }

    private static final StyleSpec TOP = new StyleSpec(0.5f, 0.1f, 0, 1, 0.8f, 0.2f, 1, 0.05f, 2);
    private static final StyleSpec PICTURE = new StyleSpec(0.2f, 0.6f, 0, 0, 0.3f, 0.25f, 1, 0.05f, Integer.MIN_VALUE);

    /**
     * Kept in a field so the test can check by identity that this same object ends up under both
     * bold spans.
     */
    private final StyleSpan bold = new StyleSpan(Typeface.BOLD);

    private BackupHandler cues() {
        // The last div names an image key absent from the images map. It is active at 2500000 yet
        // yields no entry, which is why three entries are expected there and not four.
        TextLayoutTree root = node("body", OPEN, OPEN, null, "", null)
                .add(node("div", OPEN, OPEN, null, "top", null)
                        .add(node("p", 1000000, 3000000, null, "", null)
                                .add(text("  Hello   "))
                                .add(node("span", OPEN, OPEN, "bold", "", null).add(text("big")))
                                .add(node("span", OPEN, OPEN, "ruby", "", null).add(text("(x)")))
                                .add(text(" world "))
                                .add(node("br", OPEN, OPEN, null, "", null))
                                .add(text("  second "))
                                .add(node("span", OPEN, OPEN, "bold", "", null).add(text("line")))
                                .add(text("  "))
                                .add(node("span", OPEN, OPEN, "ruby", "", null).add(text("(hidden)")))))
                .add(node("div", OPEN, OPEN, null, "bottom", null)
                        .add(node("p", 2000000, 4000000, null, "", null).add(text("Bottom"))))
                .add(node("div", 1000000, 3000000, null, "picture", "img1"))
                .add(node("div", 1000000, 5000000, null, "bottom", "missing"));
        HashMap<String, Object> styles = new HashMap<>();
        styles.put("bold", bold);
        styles.put("ruby", new InlineSpan());
        HashMap<String, StyleSpec> regions = new HashMap<>();
        regions.put("top", TOP);
        regions.put("bottom", TOP);
        regions.put("picture", PICTURE);
        HashMap<String, String> images = new HashMap<>();
        images.put("img1", PNG);
        return new BackupHandler(root, styles, regions, images);
    }

    @Test
    public void eventTimesAreSortedAndIndexed() {
        BackupHandler cues = cues();
        // Five values although 1000000 and 3000000 each occur twice in the tree, so duplicate
        // times are merged.
        assertEquals(5, cues.size());
        long[] times = new long[cues.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = cues.keyIdAt(i);
        }
        assertArrayEquals(new long[]{1000000, 2000000, 3000000, 4000000, 5000000}, times);
        // indexOf gives the index of the first event time strictly after its argument: 0 gives 0
        // (1000000), 1000000 gives 1 (2000000), 4500000 gives 4 (5000000), and 5000000, with
        // nothing after it, gives -1.
        assertEquals(0, cues.indexOf(0));
        assertEquals(1, cues.indexOf(1000000));
        assertEquals(4, cues.indexOf(4500000));
        assertEquals(-1, cues.indexOf(5000000));
    }

    @Test
    public void entriesAreTheActiveCuesTrimmedAndPlaced() {
        // At 2500000 the top paragraph (1000000 to 3000000), the bottom paragraph (2000000 to
        // 4000000) and the picture div are active. The missing-image div is active too but is not
        // among the entries.
        List entries = cues().buildEntries(2500000);
        assertEquals(3, entries.size());

        BitmapTextItem picture = (BitmapTextItem) entries.get(0);
        // An image entry carries no text; its size, bitmap height and line come from the picture
        // region's width, height and line.
        assertNull(picture.text);
        assertEquals(1, picture.bitmap.getWidth());
        assertEquals(PICTURE.width, picture.size, 0);
        assertEquals(PICTURE.height, picture.bitmapHeight, 0);
        assertEquals(PICTURE.line, picture.line, 0);

        BitmapTextItem bottom = (BitmapTextItem) entries.get(1);
        assertEquals("Bottom", bottom.text.toString());

        BitmapTextItem top = (BitmapTextItem) entries.get(2);
        SpannableStringBuilder text = (SpannableStringBuilder) top.text;
        // Blanks are trimmed at each line's ends and inner runs collapse to one space, so "  Hello
        // " becomes "Hello " and " world " loses its space before the newline. The br gives the
        // newline, and text under the ruby style is left out.
        assertEquals("Hello big world\nsecond line", text.toString());
        CharacterStyle[] spans = text.getSpans(0, text.length(), CharacterStyle.class);
        // Only the two bold runs give spans; the ruby style leaves none.
        assertEquals(2, spans.length);
        assertSame(bold, spans[0].getUnderlying());
        assertSame(bold, spans[1].getUnderlying());
        // "Hello " is 6 characters, so big spans 6 to 9. "Hello big world\n" is 16 and "second "
        // adds 7, so line spans 23 to 27, the end of the text.
        assertEquals(6, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
        assertEquals(23, text.getSpanStart(spans[1]));
        assertEquals(27, text.getSpanEnd(spans[1]));
        assertEquals(TOP.line, top.line, 0);
        assertEquals(TOP.lineType, top.lineType);
        assertEquals(TOP.lineAnchor, top.lineAnchor);
        assertEquals(TOP.position, top.position, 0);
        assertEquals(TOP.width, top.size, 0);
        assertEquals(TOP.textSize, top.textSize, 0);
        assertEquals(TOP.textSizeType, top.textSizeType);
        assertEquals(TOP.verticalType, top.verticalType);
    }
}
