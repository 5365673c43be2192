/*
 * The contract for a container reader. init supplies the output, which read needs. read is called
 * repeatedly according to its return code. seek restarts at a position, and release drops the
 * output.
 */
package extractor;

import java.io.EOFException;
import java.io.IOException;

public interface FormatReader {
    boolean sniff(InputSource input) throws EOFException;

    void init(OutputSink output);

    // Returns 0 to be called again, 1 after setting the position to read from next, -1 at the end.
    int read(InputSource input, SeekPosition positionHolder) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
