/*
 * Reads from a byte array held in memory through two cursors: position, which reads and skips move
 * and getPosition reports, and peekPosition, which peeks move ahead of it. Every consuming call
 * sets peekPosition back to position, so peeks that were not reset are dropped by the next read;
 * resetPeekPosition does the same on demand. Strict reads throw MalformedDataException when too
 * few bytes remain, while peeks report the shortfall by returning false.
 */
package extractor;

import formats.MalformedDataException;

/**
 * An input over bytes in memory, starting at position. Peeks run ahead of the read position
 * until they are reset.
 */
public final class StreamInput implements InputSource {
    private final byte[] data;
    private int position;
    private int peekPosition;

    public StreamInput(byte[] data, long position) {
        this.data = data;
        this.position = (int) position;
        this.peekPosition = this.position;
    }

    @Override
    public boolean readFullyOrEnd(byte[] target, int offset, int length, boolean allowEnd) throws MalformedDataException {
        // An end is allowed only when no byte is left; with position 8 of 10 and length 4 this
        // check fails and the next one throws "Input ended at 10 before 12".
        if (allowEnd && position == data.length) {
            return false;
        }
        if (length > data.length - position) {
            throw new MalformedDataException("Input ended at " + data.length + " before " + (position + length));
        }
        System.arraycopy(data, position, target, offset, length);
        position += length;
        // Consuming moves the peek cursor as well, so any earlier peek is dropped.
        peekPosition = position;
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws MalformedDataException {
        readFullyOrEnd(target, offset, length, false);
    }

    @Override
    public void skipBytes(int length) throws MalformedDataException {
        if (length < 0 || length > data.length - position) {
            throw new MalformedDataException("Cannot skip " + length + " bytes at " + position);
        }
        position += length;
        peekPosition = position;
    }

    @Override
    public int read(byte[] target, int offset, int length) {
        if (position == data.length) {
            // -1 means the end, and only when nothing is left; otherwise fewer bytes than asked
            // may be copied.
            return -1;
        }
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, target, offset, count);
        position += count;
        peekPosition = position;
        return count;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length) {
        // When too few bytes remain, neither the target nor peekPosition changes.
        if (length > data.length - peekPosition) {
            return false;
        }
        System.arraycopy(data, peekPosition, target, offset, length);
        peekPosition += length;
        return true;
    }

    public boolean advancePeekPosition(long length) {
        if (length < 0 || length > data.length - peekPosition) {
            return false;
        }
        peekPosition += (int) length;
        return true;
    }

    @Override
    public void resetPeekPosition() {
        peekPosition = position;
    }
}
