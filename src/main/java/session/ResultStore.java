/*
 * Uses a LinkedHashMap, so storing an existing id again keeps its original place.
 */
package session;

import java.util.LinkedHashMap;

/**
 * Results by request id, in the order they were first stored.
 */
public final class ResultStore {
    public final LinkedHashMap<String, ResultItem> items = new LinkedHashMap<>();
}
