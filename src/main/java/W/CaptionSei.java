/*
 * Parses SEI payloads from a video buffer. consume reads each message's type and size with
 * readSize and checks registered user data for the US, ATSC and GA94 header with the cc_data type.
 * It hands matching payloads to consumeCcData, which copies the caption triplets and sends the
 * same array to every output at the given time. The buffer's position is the only state. consume
 * always moves it to the end of each message, so a payload that was read only partly, or not at
 * all, never shifts where the next message starts.
 */
package W;

import extractor.SampleSink;

import java.util.Arrays;

import util.ParsableByteArray;

/**
 * Reads CEA-608/708 caption data out of video SEI messages and writes it to caption outputs.
 */
public final class CaptionSei {
    private static final int USER_DATA_REGISTERED = 4;
    private static final int COUNTRY_US = 181;
    private static final int PROVIDER_ATSC = 49;
    private static final int USER_ID_GA94 = 0x47413934;
    private static final int TYPE_CC_DATA = 3;

    // Walks the SEI messages of the buffer and passes on the caption data of each ATSC one.
    public static void consume(long timeUs, ParsableByteArray buffer, SampleSink[] outputs) {
        // A message needs at least one byte for its type and one for its size, so a single
        // leftover byte ends the loop.
        while (buffer.bytesLeft() > 1) {
            int payloadType = readSize(buffer);
            int payloadSize = readSize(buffer);
            // The end of this payload is worked out before any of it is read, so the walk resumes
            // at the next message whatever the branches below consume.
            int next = buffer.position + payloadSize;
            // A size of -1 from a truncated header, or a size larger than what remains, ends the
            // walk at the buffer's limit.
            if (payloadSize < 0 || payloadSize > buffer.bytesLeft()) {
                next = buffer.limit;
            } else if (payloadType == USER_DATA_REGISTERED && payloadSize >= 8) {
                int country = buffer.readUnsignedByte();
                int provider = buffer.readUnsignedShort();
                // User id and data type are read only for the ATSC provider. Other providers leave
                // both at 0, which fails the check below.
                int userId = provider == PROVIDER_ATSC ? buffer.readInt() : 0;
                int userDataType = provider == PROVIDER_ATSC ? buffer.readUnsignedByte() : 0;
                if (country == COUNTRY_US && provider == PROVIDER_ATSC && userId == USER_ID_GA94 && userDataType == TYPE_CC_DATA) {
                    consumeCcData(timeUs, buffer, outputs);
                }
            }
            buffer.setPosition(next);
        }
    }

    // Passes on cc_data: a count byte, a reserved byte, then three bytes for each caption pair.
    public static void consumeCcData(long timeUs, ParsableByteArray buffer, SampleSink[] outputs) {
        int first = buffer.readUnsignedByte();
        // Without the 0x40 bit nothing more is read, and consume's setPosition skips the rest of
        // the payload.
        if ((first & 0x40) == 0) {
            return;
        }
        buffer.skipBytes(1);
        // The low five bits give the number of three-byte entries: a first byte of 0x43 gives 3
        // entries, so 9 bytes are copied.
        int size = (first & 0x1F) * 3;
        // The bytes are copied out of buffer, so outputs can keep them after the buffer is reused.
        // Every output receives the same array.
        byte[] data = Arrays.copyOfRange(buffer.data, buffer.position, buffer.position + size);
        buffer.skipBytes(size);
        for (SampleSink output : outputs) {
            output.sample(timeUs, data);
        }
    }

    // A size is the sum of bytes up to and with the first that is not 255; -1 when the buffer ends.
    private static int readSize(ParsableByteArray buffer) {
        // For example, the bytes 255, 255, 10 give 520, and a lone 6 gives 6.
        int size = 0;
        int value;
        do {
            if (buffer.bytesLeft() == 0) {
                return -1;
            }
            value = buffer.readUnsignedByte();
            size += value;
        } while (value == 255);
        return size;
    }
}
