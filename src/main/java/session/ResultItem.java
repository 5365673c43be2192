/*
 * Immutable result holding only the text a session shows.
 */
package session;

/**
 * One result that a session shows.
 */
public final class ResultItem {
    public final String text;

    public ResultItem(String text) {
        this.text = text;
    }
}
