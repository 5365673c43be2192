package collections;

import java.util.function.Function;

public final class Joiner {
    /**
     * Joins the items with the separator between them. Bits 2, 4 and 32 of defaults leave prefix,
     * postfix and transform at their defaults: nothing before, nothing after, and toString.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function transform, int defaults) {
        // Each bit replaces its argument even when one was passed. With defaults 38 (2 + 4 + 32),
        // the items [1, 2] and the separator ", " give "1, 2".
        if ((defaults & 2) != 0) {
            prefix = "";
        }
        if ((defaults & 4) != 0) {
            postfix = "";
        }
        if ((defaults & 32) != 0) {
            transform = String::valueOf;
        }
        StringBuilder builder = new StringBuilder(prefix);
        // between is empty before the first item, so the separator appears only between items. No
        // items gives just prefix + postfix.
        String between = "";
        for (Object item : items) {
            // transform must return a CharSequence, or the cast throws.
            builder.append(between).append((CharSequence) transform.apply(item));
            between = separator.toString();
        }
        return builder.append(postfix).toString();
    }
}
