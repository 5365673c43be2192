/*
 * Keeps a list of encoded samples and a seek time, which starts unset, and hands each sample it is
 * asked to write to the output sink as its time and bytes.
 */
package t0;

import extractor.SampleSink;

import java.util.ArrayList;

/**
 * Queues the samples of parsed subtitles and writes those at or past the seek time to the output.
 */
public final class SampleQueue {
    public final ArrayList<EncodedSample> samples = new ArrayList<>();
    public long seekTimeUs = -9223372036854775807L;
    public final SampleSink output;

    public SampleQueue(SampleSink output) {
        this.output = output;
    }

    public void write(EncodedSample sample) {
        output.sample(sample.timeUs, sample.data);
    }
}
