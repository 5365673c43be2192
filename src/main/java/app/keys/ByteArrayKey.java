/*
 * Byte-array key that compares, hashes and tests equality by content and prints as hex. The
 * constructor copies its input, so later changes to the caller's array do not reach the key.
 */
package app.keys;

import com.google.crypto.tink.subtle.Hex;

import java.util.Arrays;

public final class ByteArrayKey implements Comparable {
    public final byte[] bytes;

    public ByteArrayKey(byte[] source) {
        this.bytes = Arrays.copyOf(source, source.length);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        ByteArrayKey other = (ByteArrayKey) obj;
        byte[] mine = this.bytes;
        int length = mine.length;
        byte[] theirs = other.bytes;
        // Shorter arrays sort first whatever their content. Equal lengths compare byte by byte as
        // signed values, so 0x80 (-128) sorts before 0x01, giving -129.
        if (length != theirs.length) {
            return mine.length - theirs.length;
        }
        for (int i = 0; i < mine.length; i++) {
            if (mine[i] != theirs[i]) {
                return mine[i] - theirs[i];
            }
        }
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayKey)) {
            return false;
        }
        ByteArrayKey other = (ByteArrayKey) obj;
        return Arrays.equals(this.bytes, other.bytes);
    }
    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return Hex.encode(this.bytes);
    }
}
