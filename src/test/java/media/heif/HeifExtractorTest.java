/*
 * Tests ContainerExtractor and HeifExtractor on tiny ISO base media files built in memory from
 * boxes. readAll drives a reader as a player would: it calls read until -1 and, on 1, reopens the
 * input at the requested absolute offset and logs the seek. Recorder is both the output and every
 * track's sample sink, so the track, format, end and seek-map calls of all tracks land in one
 * ordered log that the tests compare whole.
 */
package media.heif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import extractor.FormatReader;
import extractor.OutputSink;
import extractor.SampleSink;
import extractor.SeekPosition;
import extractor.StreamInput;
import extractor.UnseekableMap;

import formats.FormatBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import motion.MotionInfo;

import org.junit.Test;

public class HeifExtractorTest {
    private static byte[] box(String type, byte[] payload) {
        // Big-endian size that counts the 8-byte header, then the ASCII type: box("mdat", new
        // byte[4]) is 12 bytes.
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static final byte[] FTYP = box("ftyp", "heic\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
    // A box with a 64-bit size: size 1, type, then 24 as a long, then 8 bytes.
    private static final byte[] LARGE = ByteBuffer.allocate(24).putInt(1).put("free".getBytes(StandardCharsets.US_ASCII)).putLong(24).array();
    /**
     * ftyp 16 + mdat 12 + moov 8 makes VIDEO 36 bytes with its mdat at offset 16; STILL is 16 + 12
     * + 24 = 52, and MOTION adds VIDEO inside an 8-byte mpvd header, 96 bytes in all.
     */
    private static final byte[] VIDEO = join(box("ftyp", "isom\0\0\0\0".getBytes(StandardCharsets.US_ASCII)), box("mdat", new byte[4]), box("moov", new byte[0]));
    private static final byte[] STILL = join(FTYP, box("meta", new byte[4]), LARGE);
    private static final byte[] MOTION = join(STILL, box("mpvd", VIDEO));

    // Records what a reader outputs, one line each.
    private static final class Recorder implements OutputSink, SampleSink {
        final List<String> log = new ArrayList<>();
        final List<FormatBuilder> formats = new ArrayList<>();
        /**
         * Only the last sample is kept; each call replaces it.
         */
        byte[] sample;

        @Override
        public SampleSink openTrack(int id, int type) {
            log.add("track " + id + " " + type);
            return this;
        }

        @Override
        public void endTracks() {
            log.add("end");
        }

        @Override
        public void setSeekMap(UnseekableMap seekMap) {
            log.add("seek map from " + seekMap.startPosition);
        }

        @Override
        public void format(FormatBuilder format) {
            formats.add(format);
            log.add("format " + format.mimeType);
        }

        @Override
        public void sample(long timeUs, byte[] data) {
            sample = data;
        }
    }

    // Reads to the end, following seek requests, and logs each one.
    private static Recorder readAll(FormatReader reader, byte[] file) throws Exception {
        Recorder recorder = new Recorder();
        reader.init(recorder);
        StreamInput input = new StreamInput(file, 0);
        SeekPosition seek = new SeekPosition();
        for (int result = 0; result != -1; result = reader.read(input, seek)) {
            if (result == 1) {
                recorder.log.add("seek to " + seek.position);
                // Seek positions are absolute file offsets, so the new input starts reading there.
                input = new StreamInput(file, seek.position);
            }
        }
        return recorder;
    }

    @Test
    public void sniffPeeksWithoutConsuming() throws Exception {
        StreamInput input = new StreamInput(MOTION, 0);
        assertTrue(new ContainerExtractor(0).sniff(input));
        // Sniffing only peeks: the position stays 0 and a full read still returns the first 8
        // bytes.
        assertEquals(0, input.getPosition());
        byte[] first = new byte[8];
        input.readFully(first, 0, 8);
        assertArrayEquals(Arrays.copyOf(MOTION, 8), first);
        // Mode 0 accepts MOTION but not STILL; mode 1 accepts STILL but not the isom VIDEO.
        assertFalse(new ContainerExtractor(0).sniff(new StreamInput(STILL, 0)));
        assertTrue(new ContainerExtractor(1).sniff(new StreamInput(STILL, 0)));
        assertFalse(new ContainerExtractor(1).sniff(new StreamInput(VIDEO, 0)));
    }

    @Test
    public void motionPhotoGivesTheImageTrackThenTheVideo() throws Exception {
        Recorder recorder = readAll(new ContainerExtractor(0), MOTION);
        // VIDEO starts after STILL and the mpvd header, 52 + 8 = 60; its mdat lies 16 bytes
        // further on, at 76, where the video reader's rewind lands.
        int video = STILL.length + 8;
        // A single end and a single seek map cover both the image track and the video track.
        assertEquals(List.of("track 1024 4", "format image/heic", "track 1 2", "format video/mp4", "end", "seek map from " + video, "seek to " + (video + 16)), recorder.log);
        MotionInfo motion = (MotionInfo) recorder.formats.get(0).info.entries[0];
        assertEquals(0, motion.photoStartPosition);
        assertEquals(STILL.length, motion.photoSize);
        assertEquals(video, motion.videoStartPosition);
        assertEquals(VIDEO.length, motion.videoSize);
    }

    @Test
    public void stillPhotoEndsUnseekableAndStartsOver() throws Exception {
        HeifExtractor extractor = new HeifExtractor();
        Recorder recorder = readAll(extractor, STILL);
        // A still gives no tracks at all, only end and an unseekable map from 0.
        assertEquals(List.of("end", "seek map from 0"), recorder.log);
        // After seek, the next read reports end and the seek map again and returns -1 at once.
        extractor.seek(0, 0);
        assertEquals(-1, extractor.read(new StreamInput(STILL, 0), new SeekPosition()));
        assertEquals(List.of("end", "seek map from 0", "end", "seek map from 0"), recorder.log);
    }

    @Test
    public void singleImageReaderTakesTheWholeFile() throws Exception {
        Recorder recorder = readAll(new ContainerExtractor(1), MOTION);
        // Here the format is image/heif, and the single sample is the whole 96-byte file, mpvd
        // included.
        assertEquals(List.of("track 1024 4", "format image/heif", "end", "seek map from 0"), recorder.log);
        assertArrayEquals(MOTION, recorder.sample);
    }
}
