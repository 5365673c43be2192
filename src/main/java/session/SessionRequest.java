/*
 * Immutable pair of a request id and its result item, both stored as given with no null check.
 */
package session;

/**
 * A request to a session, with the result it produced, if any.
 */
public final class SessionRequest {
    private final String id;
    private final ResultItem item;

    public SessionRequest(String id, ResultItem item) {
        this.id = id;
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public ResultItem resultItem() {
        return item;
    }
}
