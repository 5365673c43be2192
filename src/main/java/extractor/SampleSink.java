/*
 * A per-track receiver: SingleImageReader sends the format once, then samples stamped in
 * microseconds.
 */
package extractor;

import formats.FormatBuilder;

/**
 * Receives one track's format and samples.
 */
public interface SampleSink {
    void format(FormatBuilder format);

    void sample(long timeUs, byte[] data);
}
