/*
 * Serialises a list of cues into one byte array through DataOutputStream, so every number is
 * big-endian. The layout is an 8-byte duration and a 4-byte count, then for each cue a 4-byte
 * length followed by its text.
 */
package Y1;

import charset.TextCharsets;

import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CueEncoder {
    /**
     * Encodes cues as one sample: the duration, the number of cues, then each cue's text, each
     * text as its UTF-8 length and bytes.
     */
    public static byte[] encode(long durationUs, ImmutableList cues) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(durationUs);
            out.writeInt(cues.size());
            for (Object cue : cues) {
                // Each cue becomes its String.valueOf text, so a null cue is written as the text
                // null. One cue "hi" makes an 18-byte sample: 8 + 4 + 4 + 2.
                byte[] text = String.valueOf(cue).getBytes(TextCharsets.DEFAULT);
                out.writeInt(text.length);
                out.write(text);
            }
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not fail, so this wrapper only satisfies the
            // checked exception.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
