/*
 * Scans a HEIF stream atom by atom for a motion-photo video atom and hands the video to a
 * MovieReader. read loops over state: 0 reads a header, 1 skips a body, 2 opens an image/heic
 * track with motion info and sniffs the video, 3 forwards reads to the child, and 4 reports the
 * end. Input that runs out, or a failed sniff, ends the tracks with an unseekable map.
 */
package media.heif;

import wrappers.StartOffsetWrapper;

import app.core.UiUpdate;

import extractor.SampleSink;
import extractor.StreamInput;
import extractor.FormatReader;
import extractor.InputSource;
import extractor.OutputSink;
import extractor.SeekPosition;
import extractor.UnseekableMap;

import java.util.Objects;

import formats.InfoEntry;
import formats.ErrorData;
import formats.MimeNames;
import formats.MalformedDataException;
import formats.FormatBuilder;

import parsing.ParserFactories;

import util.ParsableByteArray;

import movie.MovieReader;

import motion.MotionInfo;

import common.FileTools;

public final class HeifExtractor implements FormatReader {
    public InputSource input;
    public OutputSink outputTrack;
    public StartOffsetWrapper dataReader;
    public MovieReader childExtractor;
    public int state = 0;
    public final ParsableByteArray scratch = new ParsableByteArray(16);
    /**
     * Counts the header bytes consumed for the current atom, 8 or 16. Zero means the next header
     * has not been read yet.
     */
    public int headerSize;
    public long atomSize;
    public int atomType;
    /**
     * Holds the stream position just after the video atom's header, or -1 until one is found.
     */
    public long moovOffset = -1;

    @Override
    public final boolean sniff(InputSource input) {
        return FileTools.sniffHeif((StreamInput) input, true);
    }

    @Override
    public final void init(OutputSink output) {
        this.outputTrack = output;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Seeking to 0 restarts at the first atom and drops the child. Other positions reach the
        // child only in state 3 and are ignored before that.
        if (position == 0) {
            state = 0;
            headerSize = 0;
            moovOffset = -1;
            if (childExtractor != null) {
                childExtractor = null;
            }
        } else if (state == 3) {
            MovieReader childExtractor = this.childExtractor;
            childExtractor.seek(position, timeUs);
        }
    }

    @Override
    public final void release() {
        if (childExtractor != null) {
            this.childExtractor = null;
        }
    }

    @Override
    public final int read(InputSource input, SeekPosition positionHolder) throws MalformedDataException {
        while (true) {
            switch (state) {
                case 0:
                    int hSize = headerSize;
                    ParsableByteArray frameCallback = scratch;
                    if (hSize == 0) {
                        // When the 8-byte header cannot be read, the tracks end and the reader
                        // stays in state 4.
                        if (!input.readFullyOrEnd(frameCallback.data, 0, 8, true)) {
                            OutputSink outputTrack = this.outputTrack;
                            outputTrack.endTracks();
                            OutputSink outputTrack2 = this.outputTrack;
                            outputTrack2.setSeekMap(new UnseekableMap(-9223372036854775807L));
                            state = 4;

                            return -1;
                        }
                        headerSize += 8;
                        frameCallback.setPosition(0);
                        // The header is a 32-bit unsigned size followed by a 32-bit type.
                        atomSize = frameCallback.readUnsignedInt();
                        atomType = frameCallback.readInt();
                    }
                    long size = atomSize;
                    // A size of 1 means a 64-bit size follows the header
                    if (size == 1) {
                        // The extended size fills bytes 8 to 15 of scratch. readUnsignedLong
                        // carries on from position 8, where the two earlier reads stopped.
                        input.readFully(frameCallback.data, 8, 8);
                        headerSize += 8;
                        atomSize = frameCallback.readUnsignedLong();
                    }
                    // 'mpvd' atom holding the motion photo video
                    if (atomType == 1836086884) {
                        long position = input.getPosition();
                        // For example, an atom at 1000 with an 8-byte header and size 5008 gives
                        // position 1008, start 1000 and payload length 5000.
                        moovOffset = position;
                        MotionInfo motionInfo = new MotionInfo(0L, position - (long) headerSize, -9223372036854775807L, position, atomSize - (long) headerSize);

                        OutputSink outputTrack3 = this.outputTrack;
                        SampleSink sink = outputTrack3.openTrack(1024, 4);
                        FormatBuilder format = new FormatBuilder();
                        format.mimeType = MimeNames.normalize("image/heic");
                        format.info = new ErrorData(new InfoEntry[]{motionInfo});
                        UiUpdate.applyFormat(format, sink);
                        state = 2;
                    } else {
                        state = 1;
                    }

                    break;
                case 1:
                    // Skips the rest of the atom after its header, for example 16 bytes for a
                    // 24-byte atom with an 8-byte header.
                    input.skipBytes((int) (atomSize - headerSize));
                    headerSize = 0;
                    state = 0;

                    break;
                case 2: {
                    if (childExtractor == null) {
                        childExtractor = new MovieReader(ParserFactories.NONE, 8);
                    }
                    dataReader = new StartOffsetWrapper(input, moovOffset);
                    // A video the child does not recognise ends the tracks the same way the end of
                    // input does.
                    if (childExtractor.sniff(dataReader)) {
                        childExtractor.init(new StartOffsetWrapper(moovOffset, Objects.requireNonNull(outputTrack)));
                        state = 3;
                    } else {
                        OutputSink outputTrack5 = this.outputTrack;
                        outputTrack5.endTracks();
                        OutputSink outputTrack6 = this.outputTrack;
                        outputTrack6.setSeekMap(new UnseekableMap(-9223372036854775807L));
                        state = 4;
                    }

                    break;
                }
                case 3:
                    // The wrapper is rebuilt on first entry, since this.input is set only here,
                    // and whenever the caller passes a different input.
                    if (dataReader == null || input != this.input) {
                        this.input = input;
                        dataReader = new StartOffsetWrapper(input, moovOffset);
                    }
                    MovieReader childExtractor = this.childExtractor;
                    int extractResult = childExtractor.read(dataReader, positionHolder);
                    if (extractResult == 1) {
                        // The child's positions are relative to moovOffset, so the offset is added
                        // back before the caller seeks.
                        positionHolder.position += moovOffset;
                    }

                    return extractResult;
                case 4:
                    return -1;
                default:
                    throw new IllegalStateException();
            }
        }
    }
}
