/*
 * Reads single-image files. sniff peeks at the first signatureLength bytes. read, after init,
 * opens one image track, sets its normalised MIME type, ends the track list with an unseekable
 * map, then drains the input into a single sample at time 0. done makes later reads return -1 at
 * once until a seek to position 0 clears it, so rewinding reads the image again. release drops
 * only the output, so init is needed before reading again.
 */
package extractor;

import app.core.UiUpdate;

import formats.FormatBuilder;
import formats.MalformedDataException;
import formats.MimeNames;

import java.io.ByteArrayOutputStream;

import util.ParsableByteArray;

/**
 * Reads the whole input as one sample of one image track. A file is recognised by its first
 * signatureLength bytes, read as a big-endian number equal to signature.
 */
public final class SingleImageReader implements FormatReader {
    public final int signature;
    public final int signatureLength;
    public final String mimeType;
    public OutputSink output;
    public boolean done;

    public SingleImageReader(int signature, int signatureLength, String mimeType) {
        this.signature = signature;
        this.signatureLength = signatureLength;
        this.mimeType = mimeType;
    }

    @Override
    public boolean sniff(InputSource input) {
        // A negative length means there is no signature to compare, so calling sniff is then a
        // caller error.
        if (signatureLength < 0) {
            throw new IllegalStateException("No file signature to sniff; the caller sniffs this format.");
        }
        ParsableByteArray scratch = new ParsableByteArray(4);
        // The bytes go to the end of the 4-byte scratch, so a shorter signature reads as a
        // right-aligned big-endian int: with length 2, the bytes 0x12 0x34 read as 0x00001234.
        boolean read = input.peekFully(scratch.data, 4 - signatureLength, signatureLength);
        // The peek is reset whether or not enough bytes were there, so the input is left where it
        // started.
        input.resetPeekPosition();
        // With too few bytes, read is false and the comparison is skipped, so the result is false.
        return read && scratch.readInt() == signature;
    }

    @Override
    public void init(OutputSink output) {
        this.output = output;
    }

    @Override
    public int read(InputSource input, SeekPosition positionHolder) throws MalformedDataException {
        if (done) {
            return -1;
        }
        SampleSink sink = output.openTrack(1024, 4);
        FormatBuilder format = new FormatBuilder();
        format.mimeType = MimeNames.normalize(mimeType);
        UiUpdate.applyFormat(format, sink);
        output.endTracks();
        output.setSeekMap(new UnseekableMap(-9223372036854775807L));
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The whole rest of the input is gathered in memory, up to 8 KB per read, until read
        // returns -1.
        for (int count = input.read(buffer, 0, buffer.length); count >= 0; count = input.read(buffer, 0, buffer.length)) {
            sample.write(buffer, 0, count);
        }
        sink.sample(0L, sample.toByteArray());
        // This first call already returns -1, so the caller sees the input end after a single
        // read.
        done = true;
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
        // Starting over reads the whole input again as the one sample.
        if (position == 0) {
            done = false;
        }
    }

    @Override
    public void release() {
        output = null;
    }
}
