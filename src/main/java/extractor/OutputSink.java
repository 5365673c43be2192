/*
 * Readers call openTrack for each track, then endTracks, then setSeekMap, as SingleImageReader
 * does.
 */
package extractor;

/**
 * Receives the tracks that a reader finds.
 */
public interface OutputSink {
    SampleSink openTrack(int id, int type);

    void endTracks();

    void setSeekMap(UnseekableMap seekMap);
}
