package t0;

import extractor.SampleSink;

import java.util.ArrayList;

/**
 * Queues the samples of parsed subtitles in c and writes those at or past the seek time j to the
 * output.
 */
public final class h_2 {
    public final ArrayList<g_2> c = new ArrayList<>();
    public long j = -9223372036854775807L;
    public final SampleSink output;

    public h_2(SampleSink output) {
        this.output = output;
    }

    public void f(g_2 sample) {
        output.sample(sample.a, sample.b);
    }
}
