/*
 * Holds the source list whose load events it forwards, fixed at construction.
 */
package y;

/**
 * Forwards load events of the source list.
 */
public final class LoadEventForwarder {
    public final SourceList sources;

    public LoadEventForwarder(SourceList sources) {
        this.sources = sources;
    }
}
