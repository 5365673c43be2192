/*
 * A byte source with two cursors. read, readFully, readFullyOrEnd and skipBytes consume at the
 * read position. peekFully reads ahead from a separate peek position, which resetPeekPosition
 * moves back to the read position. The full and skip reads may throw MalformedDataException, while
 * read reports the end with -1.
 */
package extractor;

import formats.MalformedDataException;

public interface InputSource {
    // Returns false when the input ends before the first byte and allowEnd is set.
    boolean readFullyOrEnd(byte[] target, int offset, int length, boolean allowEnd) throws MalformedDataException;

    void readFully(byte[] target, int offset, int length) throws MalformedDataException;

    void skipBytes(int length) throws MalformedDataException;

    // Reads up to length bytes and returns how many, or -1 at the end.
    int read(byte[] target, int offset, int length);

    long getPosition();

    // Copies bytes from the peek position without consuming them; false when too few remain.
    boolean peekFully(byte[] target, int offset, int length);

    void resetPeekPosition();
}
