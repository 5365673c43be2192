/*
 * Reads big-endian numbers from a byte array at a moving position. Reads and skips check neither
 * limit nor position, so callers compare bytesLeft first.
 */
package util;

/**
 * A byte buffer read from position up to limit, with big-endian reads.
 */
public final class ParsableByteArray {
    public final byte[] data;
    public int position;
    public int limit;

    public ParsableByteArray(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedByte() {
        return data[position++] & 255;
    }

    public int readUnsignedShort() {
        // Java evaluates the left operand first, so the first byte is the high one: bytes 0x01
        // 0x02 give 258.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readInt() {
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public long readUnsignedInt() {
        // Masking keeps 32 bits, so bytes FF FF FF FF read as 4294967295 where readInt gives -1.
        return readInt() & 4294967295L;
    }

    public long readUnsignedLong() {
        // A value above Long.MAX_VALUE comes back negative.
        return (readUnsignedInt() << 32) | readUnsignedInt();
    }
}
