package y;

/**
 * The player's media sources; h logs their load events.
 */
public final class SourceList {
    public final LoadLog h = new LoadLog();
}
