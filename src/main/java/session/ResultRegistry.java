/*
 * Owns one result store, created with the registry and never replaced.
 */
package session;

public final class ResultRegistry {
    public final ResultStore store = new ResultStore();
}
