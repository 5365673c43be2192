/*
 * Keeps the kind of sink array that CaptionSei.consume writes caption samples to. The array passed
 * in is stored as it is, not copied.
 */
package D0;

import extractor.SampleSink;

/**
 * Reads caption data into the outputs.
 */
public final class CaptionReader {
    public final SampleSink[] outputs;

    public CaptionReader(SampleSink[] outputs) {
        this.outputs = outputs;
    }
}
