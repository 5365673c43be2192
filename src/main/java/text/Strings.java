/*
 * Trims a CharSequence without turning it into a String.
 */
package text;

public final class Strings {
    // Drops leading and trailing whitespace as Character.isWhitespace sees it.
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // For "  ab " this is subSequence(2, 4); all-whitespace input gives an empty sequence.
        return text.subSequence(start, end);
    }
}
