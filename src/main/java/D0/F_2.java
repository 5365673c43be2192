package D0;

import extractor.SampleSink;

/**
 * Reads caption data into the outputs c.
 */
public final class F_2 {
    public final SampleSink[] c;

    public F_2(SampleSink[] outputs) {
        this.c = outputs;
    }
}
