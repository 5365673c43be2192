/*
 * Builds the cues shown at one moment from a tree of timed text nodes, in passes that share one
 * items map and must run in order. collectTimes gathers the times at which output can change; for
 * a chosen time, collectText appends each active paragraph's text to a per-region builder and
 * records in every element node the length of each region's text before and after its subtree, and
 * applyStyles then sets style spans over those recorded ranges. collectImages separately lists
 * image ids with their regions. Region ids pass down the tree, an empty id taking the parent's.
 */
package layout;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import text.TextItem;

/**
 * One node of a timed text document: an element with a tag, or a text node with text. Times are
 * in microseconds, and -9223372036854775807L leaves one open. An empty regionId takes the
 * parent's region.
 */
public final class TextLayoutTree {
    private static final long UNSET = -9223372036854775807L;

    public final String tag;
    public final String text;
    public final long startTimeUs;
    public final long endTimeUs;
    public final String styleId;
    public final String regionId;
    public final String imageId;
    /**
     * Children in document order, which is the order their text is appended.
     */
    public final List<TextLayoutTree> children = new ArrayList<>();
    // Where this node's text starts and ends in each region's cue, from the last collectText.
    private final HashMap<String, Integer> textStarts = new HashMap<>();
    private final HashMap<String, Integer> textEnds = new HashMap<>();

    public TextLayoutTree(String tag, String text, long startTimeUs, long endTimeUs, String styleId, String regionId, String imageId) {
        this.tag = tag;
        this.text = text;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.styleId = styleId;
        this.regionId = regionId;
        this.imageId = imageId;
    }

    public TextLayoutTree add(TextLayoutTree child) {
        children.add(child);
        return this;
    }

    public boolean isActive(long timeUs) {
        // The start is inclusive and the end exclusive: a node from 1000 to 2000 is active at 1000
        // but not at 2000.
        return (startTimeUs == UNSET || startTimeUs <= timeUs) && (endTimeUs == UNSET || timeUs < endTimeUs);
    }

    // Times count from paragraphs and the nodes inside them, and from image nodes.
    public void collectTimes(TreeSet<Long> times, boolean inParagraph) {
        boolean paragraph = "p".equals(tag);
        // Outside a paragraph a node counts only if it shows an image, so body or div times alone
        // add no event.
        if (inParagraph || paragraph || imageId != null) {
            if (startTimeUs != UNSET) {
                times.add(startTimeUs);
            }
            if (endTimeUs != UNSET) {
                times.add(endTimeUs);
            }
        }
        for (TextLayoutTree child : children) {
            child.collectTimes(times, inParagraph || paragraph);
        }
    }

    // Adds a (region, image id) pair for each active node that shows an image.
    public void collectImages(long timeUs, String inheritedRegion, List images) {
        if (!isActive(timeUs)) {
            return;
        }
        // isEmpty is called on regionId, so every node needs a non-null region id; an empty one
        // inherits.
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        if (imageId != null) {
            images.add(Pair.create(region, imageId));
        }
        for (TextLayoutTree child : children) {
            child.collectImages(timeUs, region, images);
        }
    }

    // Appends the active text inside paragraphs to the cue of its region; a paragraph ends its line.
    public void collectText(long timeUs, boolean inParagraph, String inheritedRegion, Map<String, TextItem> items) {
        if (!isActive(timeUs)) {
            return;
        }
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        // Text and br nodes are leaves: they add their text, or a newline for br, only inside a
        // paragraph, and return before any range is recorded, so applyStyles finds no range for
        // them.
        if (text != null || "br".equals(tag)) {
            if (inParagraph) {
                textOf(region, items).append(text != null ? text : "\n");
            }
            return;
        }
        // Ranges from an earlier call are dropped, so nothing stale survives into applyStyles.
        textStarts.clear();
        textEnds.clear();
        // A start is noted only for regions already present; a region whose builder a descendant
        // creates has none, and applyStyles uses 0, which is where that new builder began.
        for (Map.Entry<String, TextItem> entry : items.entrySet()) {
            textStarts.put(entry.getKey(), entry.getValue().text.length());
        }
        boolean paragraph = "p".equals(tag);
        for (TextLayoutTree child : children) {
            child.collectText(timeUs, inParagraph || paragraph, region, items);
        }
        // A paragraph ends its region's line with one newline unless the text is empty or already
        // ends with one, so paragraphs "a" and "b" give "a\nb\n".
        if (paragraph) {
            SpannableStringBuilder builder = textOf(region, items);
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
                builder.append('\n');
            }
        }
        // Ends are read after the children and the paragraph's newline, so each range covers both.
        for (Map.Entry<String, TextItem> entry : items.entrySet()) {
            textEnds.put(entry.getKey(), entry.getValue().text.length());
        }
    }

    // Sets each active node's style span, looked up by its style id, over the text it added.
    public void applyStyles(long timeUs, Map globalStyles, Map regions, String inheritedRegion, Map<String, TextItem> items) {
        if (!isActive(timeUs)) {
            return;
        }
        String region = regionId.isEmpty() ? inheritedRegion : regionId;
        // A null styleId or an id missing from globalStyles sets no span.
        Object span = styleId == null ? null : globalStyles.get(styleId);
        for (Map.Entry<String, Integer> entry : textEnds.entrySet()) {
            int start = textStarts.getOrDefault(entry.getKey(), 0);
            int end = entry.getValue();
            // An empty range, where this node added nothing to that region, gets no span.
            if (span != null && start != end) {
                // A span object marks one range only, so each node sets one of its own.
                Object own = span instanceof CharacterStyle ? CharacterStyle.wrap((CharacterStyle) span) : span instanceof InlineSpan ? new InlineSpan() : span;
                ((SpannableStringBuilder) items.get(entry.getKey()).text).setSpan(own, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (TextLayoutTree child : children) {
            child.applyStyles(timeUs, globalStyles, regions, region, items);
        }
    }

    /**
     * Gets or creates the region's item; its text is cast to SpannableStringBuilder, so items
     * placed by other code must hold one.
     */
    private static SpannableStringBuilder textOf(String region, Map<String, TextItem> items) {
        TextItem item = items.get(region);
        if (item == null) {
            item = new TextItem();
            item.text = new SpannableStringBuilder();
            items.put(region, item);
        }
        return (SpannableStringBuilder) item.text;
    }
}
