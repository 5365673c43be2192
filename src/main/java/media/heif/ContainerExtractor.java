/*
 * Forwards init, read, seek and release to one of two readers, chosen by the low bit of flags.
 * With the bit set (flags 1 or 3) the delegate is a single-image reader for image/heif; otherwise
 * (flags 0 or 2) it is a HeifExtractor.
 */
package media.heif;

import extractor.SingleImageReader;
import extractor.StreamInput;
import extractor.FormatReader;
import extractor.InputSource;
import extractor.OutputSink;
import extractor.SeekPosition;

import common.FileTools;

import java.io.EOFException;
import java.io.IOException;

public final class ContainerExtractor implements FormatReader {
    public final FormatReader delegate;
    public final boolean isHeif;

    public ContainerExtractor(int flags) {
        boolean isHeif = (flags & 1) != 0;
        this.isHeif = isHeif;
        delegate = isHeif ? new SingleImageReader(-1, -1, "image/heif")
                : new HeifExtractor();
    }

    @Override
    public final boolean sniff(InputSource input) throws EOFException {
        // With the bit set, sniffing calls sniffHeif with false instead of asking the delegate.
        // Otherwise HeifExtractor calls sniffHeif with true itself.
        if (isHeif) return FileTools.sniffHeif((StreamInput) input, false);
        return delegate.sniff(input);
    }

    @Override
    public final void init(OutputSink output) {
        delegate.init(output);
    }

    @Override
    public final int read(InputSource input, SeekPosition positionHolder) throws IOException {
        return delegate.read(input, positionHolder);
    }

    @Override
    public final void seek(long position, long timeUs) {
        delegate.seek(position, timeUs);
    }

    @Override
    public final void release() {
        delegate.release();
    }
}
