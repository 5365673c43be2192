/*
 * Owns one load log, created with the list and never replaced.
 */
package y;

/**
 * The player's media sources; loadLog logs their load events.
 */
public final class SourceList {
    public final LoadLog loadLog = new LoadLog();
}
