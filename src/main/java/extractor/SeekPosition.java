/*
 * A mutable out-parameter: a reader sets position here when read returns 1.
 */
package extractor;

public final class SeekPosition {
    public long position;
}
