/*
 * Exercises ChannelHandler, whose first constructor argument is a kind that decides how the second
 * argument is used; reply, invoke, accept, consume, matches, createTrackInfos and targetFor each
 * act on that wrapped object. BackupWriter, VoskTask and SpeechCommand are also run as one-shot
 * tasks against plain holder objects, and the test reads back what they stored. Output from the
 * sample sink and the listener proxy gathers in the shared received list. That list is fresh for
 * each test because JUnit makes a new instance per test method.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.backup.BackupWriter;
import app.backup.SpeechCommand;

import channel.KeyEventResponseHandler;

import com.google.common.collect.ImmutableList;

import config.ConfigHolder;

import data.DataSource;

import extractor.SampleSink;

import formats.FormatBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ModelHost;

import option.OptionValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runtime.RuntimeContext;

import session.ResultItem;
import session.SessionHost;
import session.SessionRequest;
import session.SessionState;

import speech.ListenerState;

import util.ParsableByteArray;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final List<Object> received = new ArrayList<>();

    private final SampleSink output = new SampleSink() {
        @Override
        public void format(FormatBuilder format) {
        }

        @Override
        public void sample(long timeUs, byte[] data) {
            // Records each sample as its time and signed byte values, so 0xfc shows as -4.
            received.add(timeUs + " " + Arrays.toString(data));
        }
    };

    private boolean replied(Object message) {
        // Starts true, so each false result below can only come from the callback being run with
        // false.
        boolean[] handled = {true};
        // The callback sits two ChannelHandler layers deep, and reply on the outer one reaches it.
        new ChannelHandler(0, new ChannelHandler(0, (KeyEventResponseHandler) value -> handled[0] = value)).reply(message);
        return handled[0];
    }

    @Test
    public void keyEventReply() throws Exception {
        assertTrue(replied(new JSONObject("{\"handled\": true}")));
        assertFalse(replied(new JSONObject("{\"handled\": false}")));
        // A reply without the handled key counts as not handled.
        assertFalse(replied(new JSONObject("{\"other\": true}")));
    }

    @Test
    public void listenersAndConsumersGetTheCapturedValue() {
        // The proxy records each listener call as its method name and first argument.
        r.PlayerListener listener = (r.PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{r.PlayerListener.class}, (proxy, method, args) -> received.add(method.getName() + " " + args[0]));
        r.Metadata metadata = new r.Metadata();
        y.PlayerMetadata player = new y.PlayerMetadata();
        player.metadata = metadata;
        Object[] values = {metadata, new r.d_2(), new t.c_2(), new y.PlayerState(player), new r.C_2(), List.of(1)};
        // Kinds 18 to 23 take values[0] to values[5]. Kind 24 gets null and, since the expected
        // list has only six entries, makes no listener call.
        for (int kind = 18; kind <= 24; kind++) {
            new ChannelHandler(kind, kind == 24 ? null : values[kind - 18]).invoke(listener);
        }
        // Kind 21 passes on the metadata held inside the PlayerState, so its entry matches kind
        // 18's. Kind 23 passes the list itself, printed as [1].
        assertEquals(List.of("r " + metadata, "C " + values[1], "j " + values[2], "r " + metadata, "w " + values[4], "i [1]"), received);

        z.ReportCollector consumer = new z.ReportCollector();
        r.F_2 value = new r.F_2();
        new ChannelHandler(25, value).invoke(consumer);
        // Frame counts accumulate: two reports of (2, 3) give 4 and 6.
        new ChannelHandler(26, new y.FrameCounts(2, 3)).invoke(consumer);
        new ChannelHandler(26, new y.FrameCounts(2, 3)).invoke(consumer);
        // This constructor takes the LoadData as its third argument; invoking it stores the data
        // type 5.
        new ChannelHandler(null, null, new L.LoadData(5), null, false).invoke(consumer);
        assertSame(value, consumer.lastValue);
        assertEquals(4, consumer.droppedFrames);
        assertEquals(6, consumer.renderedFrames);
        assertEquals(5, consumer.lastDataType);
    }

    @Test
    public void samplesQueueAndAreWrittenFromTheThreshold() {
        t0.SampleQueue queue = new t0.SampleQueue(output);
        ChannelHandler handler = new ChannelHandler(15, queue);
        handler.accept(new t0.CuesWithTiming(ImmutableList.of("a"), 10, 5, 15));
        queue.seekTimeUs = 20;
        handler.accept(new t0.CuesWithTiming(ImmutableList.of("b"), 12, 3, 15));
        handler.accept(new t0.CuesWithTiming(ImmutableList.of("c"), 20, 5, 25));
        // Setting the threshold between batches leaves all three batches queued, but only two
        // reach the sink.
        assertEquals(3, queue.samples.size());
        assertEquals(2, received.size());
        // The stored data for the third batch is the encoding of its middle number, 5, with its
        // cue list.
        assertArrayEquals(queue.samples.get(2).data, Y1.CueEncoder.encode(5, ImmutableList.of("c")));

        ImmutableList.Builder builder = ImmutableList.builder();
        t0.CuesWithTiming sample = new t0.CuesWithTiming(ImmutableList.of(), 0, 0, 0);
        // Kind 16 adds each accepted batch, unchanged, to an ImmutableList builder.
        new ChannelHandler(16, builder).accept(sample);
        assertEquals(List.of(sample), builder.build());
    }

    private static ParsableByteArray buffer(int... bytes) {
        // Fills the backing array directly; ints above 127 wrap to negative bytes.
        ParsableByteArray buffer = new ParsableByteArray(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            buffer.data[i] = (byte) bytes[i];
        }
        return buffer;
    }

    @Test
    public void captionDataIsPassedOn() {
        D0.CaptionReader reader = new D0.CaptionReader(new SampleSink[]{output});
        // An SEI message of type 4 and 13 bytes: US, ATSC, GA94, cc_data with one pair, then the
        // stop bit.
        new ChannelHandler(1, reader).consume(7, buffer(4, 13, 181, 0, 49, 'G', 'A', '9', '4', 3, 0x41, 0xff, 0xfc, 0x94, 0x20, 0x80));
        // Kind 2 is fed the bare payload without the SEI header and identifiers, and still yields
        // one sample at time 8.
        new ChannelHandler(2, reader).consume(8, buffer(0x41, 0xff, 0xfc, 0x80, 0x80));
        // Each sample keeps the three cc bytes; 0xfc, 0x94 and 0x20 print as -4, -108 and 32.
        assertEquals(List.of("7 [-4, -108, 32]", "8 [-4, -128, -128]"), received);
    }

    @Test
    public void viewTypesTrackInfoAndSampleNumbers() {
        ChannelHandler textViews = new ChannelHandler(0, new Class[]{TextView.class});
        // A handler built on a class array matches a view only if the view is an instance of one
        // of the classes, so a plain View fails.
        assertTrue(textViews.matches(new TextView(RuntimeEnvironment.getApplication())));
        assertFalse(textViews.matches(new View(RuntimeEnvironment.getApplication())));

        R.SelectionParameters parameters = new R.SelectionParameters();
        // Two tracks are made from three support values, so the 6 goes unused. Track 1 takes
        // support 5 and shares the same parameters object.
        List<R.TrackInfo> tracks = new ChannelHandler(0, parameters).createTrackInfos(2, new r.TrackGroup(2), new int[]{4, 5, 6});
        assertEquals(2, tracks.size());
        assertEquals(1, tracks.get(1).trackIndex);
        assertEquals(5, tracks.get(1).support);
        assertSame(parameters, tracks.get(1).parameters);

        ChannelHandler samples = new ChannelHandler(0, new W.StreamMetadata(44100, 1000));
        // targetFor turns a time into a sample index at 44100 per second: 10000 gives 10000 ×
        // 44100 / 1000000 = 441. 1000000 would give 44100 and is held at 999, one less than the
        // 1000 samples.
        assertEquals(441, samples.targetFor(10000));
        assertEquals(999, samples.targetFor(1000000));
    }

    @Test
    public void tasksForwardAndStore() {
        y.SourceList sources = new y.SourceList();
        O.MediaPeriodId period = new O.MediaPeriodId();
        new BackupWriter(new y.LoadEventForwarder(sources), Pair.create(3, period), new O.LoadEventInfo(), new L.LoadData(1), 2).run();
        // The forwarder logs a start entry whose slots 0, 1 and 4 hold the pair's 3, the period
        // and the trailing 2.
        assertEquals(List.of(3, period, 2), List.of(sources.loadLog.started.get(0)[0], sources.loadLog.started.get(0)[1], sources.loadLog.started.get(0)[4]));

        SessionHost host = new SessionHost();
        SessionState state = new SessionState();
        host.holder.value = state;
        ResultItem first = new ResultItem("first");
        new VoskTask(host, "one", new SessionRequest("a", first), 3).run();
        ResultItem second = new ResultItem("second");
        state.view.registry.store.items.put("b", second);
        // This request carries no item; the item put in the store is what gets shown, after the
        // first one.
        new VoskTask(host, "two", new SessionRequest("c", null), 3).run();
        assertEquals("two", state.label);
        assertEquals(List.of(first, second), state.view.shown);

        ListenerState listening = new ListenerState();
        int[] starts = {0};
        listening.listener = () -> starts[0]++;
        // Across one call before and one after listening is set, the listener starts only once.
        new SpeechCommand(2, listening).compute();
        listening.listening = true;
        new SpeechCommand(2, listening).compute();
        assertEquals(1, starts[0]);
    }

    @Test
    public void cacheRefreshKeepsTheCurrentOnceSet() {
        ConfigHolder config = new ConfigHolder();
        ModelHost model = new ModelHost(new RuntimeContext(config));
        DataSource queue = new DataSource();
        OptionValue head = new OptionValue("head");
        OptionValue playing = new OptionValue("playing");
        queue.items.addAll(List.of(head, playing));
        config.playing = playing;
        config.data = "timeline";
        OptionValue reading = new OptionValue("reading");
        // The first run fills the cache entry. Its key takes the queue items, head is the first
        // item, selected is the given option, current is the configured playing item and data is
        // copied from config.
        new VoskTask(model, queue, reading, 4).run();
        cache.CacheEntry entry = model.context.cache;
        assertEquals(List.of(head, playing), entry.key.items);
        assertSame(head, entry.head);
        assertSame(reading, entry.selected);
        assertSame(playing, entry.current);
        assertEquals("timeline", entry.data);

        queue.items.clear();
        config.playing = head;
        // The second run refreshes the same entry's key from the now empty queue. It keeps the
        // earlier selected and current, even though config now names a different playing item.
        new VoskTask(model, queue, new OptionValue("other"), 4).run();
        assertTrue(entry.key.items.isEmpty());
        assertSame(reading, entry.selected);
        assertSame(playing, entry.current);
    }
}
