package layout;

/**
 * Marks text that is laid out elsewhere and is deleted from a cue's text.
 */
public final class InlineSpan {
}
