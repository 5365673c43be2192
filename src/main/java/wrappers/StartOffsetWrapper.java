/*
 * Wraps either an input or an output, chosen by constructor, and shifts positions by a fixed byte
 * offset. As an input it forwards every read, skip and peek to the inner source unchanged and
 * adjusts only what getPosition reports. As an output it forwards tracks as they are and rebuilds
 * each seek map with its start moved by the offset.
 */
package wrappers;

import extractor.InputSource;
import extractor.OutputSink;
import extractor.SampleSink;
import extractor.UnseekableMap;

import formats.MalformedDataException;

/**
 * Lets a reader see a part of a file that starts at offset as a file of its own: as an input it
 * gives positions less the offset, as an output it gives seek positions plus the offset.
 */
public final class StartOffsetWrapper implements InputSource, OutputSink {
    private final InputSource input;
    private final OutputSink output;
    private final long offset;

    public StartOffsetWrapper(InputSource input, long offset) {
        this.input = input;
        // Only the input side is set, so calling an output method on this instance throws
        // NullPointerException.
        this.output = null;
        this.offset = offset;
    }

    public StartOffsetWrapper(long offset, OutputSink output) {
        // Only the output side is set, so calling an input method on this instance throws
        // NullPointerException.
        this.input = null;
        this.output = output;
        this.offset = offset;
    }

    @Override
    public boolean readFullyOrEnd(byte[] target, int offset, int length, boolean allowEnd) throws MalformedDataException {
        // Here offset is the target array offset, which hides the field, and it passes through
        // unchanged.
        return input.readFullyOrEnd(target, offset, length, allowEnd);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws MalformedDataException {
        input.readFully(target, offset, length);
    }

    @Override
    public void skipBytes(int length) throws MalformedDataException {
        input.skipBytes(length);
    }

    @Override
    public int read(byte[] target, int offset, int length) {
        return input.read(target, offset, length);
    }

    @Override
    public long getPosition() {
        // With offset 1000 and the inner input at 1500, the reader sees 500.
        return input.getPosition() - offset;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length) {
        return input.peekFully(target, offset, length);
    }

    @Override
    public void resetPeekPosition() {
        input.resetPeekPosition();
    }

    @Override
    public SampleSink openTrack(int id, int type) {
        return output.openTrack(id, type);
    }

    @Override
    public void endTracks() {
        output.endTracks();
    }

    @Override
    public void setSeekMap(UnseekableMap seekMap) {
        // A new map is built because its fields are final: start 0 with offset 1000 becomes 1000,
        // and the duration stays as it is.
        output.setSeekMap(new UnseekableMap(seekMap.durationUs, seekMap.startPosition + offset));
    }
}
