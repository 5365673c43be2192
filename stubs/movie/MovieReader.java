// Stand-in for the MP4 reader that HeifExtractor hands the motion-photo video to: a full MP4 parser
// would outgrow every caller. It sniffs an ftyp box, walks the top-level boxes, opens one video
// track, and once at the end asks to go back to the first mdat box, as a reader whose moov box
// follows the media data does.
package movie;

import extractor.InputSource;
import extractor.OutputSink;
import extractor.SampleSink;
import extractor.SeekPosition;
import extractor.UnseekableMap;

import formats.FormatBuilder;
import formats.MalformedDataException;

import parsing.ParserFactories;

import util.ParsableByteArray;

public final class MovieReader {
    private static final int FTYP = 0x66747970;
    private static final int MDAT = 0x6d646174;

    public final ParserFactories parsers;
    public final int flags;
    private final ParsableByteArray header = new ParsableByteArray(16);
    private OutputSink output;
    private boolean tracksOpened;
    private long mediaStart = -1;
    private boolean seekAsked;

    public MovieReader(ParserFactories parsers, int flags) {
        this.parsers = parsers;
        this.flags = flags;
    }

    public boolean sniff(InputSource input) {
        boolean read = input.peekFully(header.data, 0, 8);
        input.resetPeekPosition();
        header.setPosition(0);
        return read && header.readUnsignedInt() >= 8 && header.readInt() == FTYP;
    }

    public void init(OutputSink output) {
        this.output = output;
    }

    public int read(InputSource input, SeekPosition seekPosition) throws MalformedDataException {
        if (!tracksOpened) {
            // Opens a fixed video track on the first read without reading moov, where a real MP4
            // reader builds its tracks from that box.
            SampleSink video = output.openTrack(1, 2);
            FormatBuilder format = new FormatBuilder();
            format.mimeType = "video/mp4";
            video.format(format);
            output.endTracks();
            output.setSeekMap(new UnseekableMap(-9223372036854775807L));
            tracksOpened = true;
        }
        long start = input.getPosition();
        if (!input.readFullyOrEnd(header.data, 0, 8, true)) {
            if (!seekAsked && mediaStart >= 0) {
                seekAsked = true;
                seekPosition.position = mediaStart;
                return 1;
            }
            return -1;
        }
        header.setPosition(0);
        long size = header.readUnsignedInt();
        int type = header.readInt();
        int headerSize = 8;
        if (size == 1) {
            input.readFully(header.data, 8, 8);
            size = header.readUnsignedLong();
            headerSize = 16;
        }
        if (size < headerSize) {
            throw new MalformedDataException("Box of size " + size + " at " + start);
        }
        if (type == MDAT && mediaStart < 0) {
            mediaStart = start;
        }
        input.skipBytes((int) (size - headerSize));
        return 0;
    }

    /**
     * Ignores both arguments and keeps mediaStart; only the one rewind request is armed again.
     */
    public void seek(long position, long timeUs) {
        seekAsked = false;
    }
}
