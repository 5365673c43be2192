/*
 * Launches the activity through the Dart harness and checks how it registers its two method
 * channels and wires the backup handler to itself, its main handler and an executor. It then
 * checks that an event posted through the static postEvent reaches Dart carrying only its type and
 * session id.
 */
package com.lanlenix.theresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.backup.BackupHandler;
import app.core.ChannelHandler;

import example.Dart;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startJoinsBothChannelsAndTheEventSink() {
        Dart dart = Dart.launch();
        MainActivity activity = dart.activity;
        Map handlers = activity.engine.handlers;
        ChannelHandler speech = (ChannelHandler) handlers.get("com.lanlenix.theresa/vosk");
        assertEquals(3, speech.kind);
        assertSame(activity, speech.target);
        BackupHandler backup = (BackupHandler) ((ChannelHandler) handlers.get("com.lanlenix.theresa/backup")).target;
        assertSame(backup, activity.backupHandler);
        assertSame(activity, backup.parent);
        assertSame(activity.mainHandler, backup.ids);
        assertTrue(backup.executor instanceof ExecutorService);

        // The extra arguments do not appear in the map Dart receives.
        MainActivity.postEvent(activity, 7, "idle", "dropped", "", 4);
        dart.awaitUntil(() -> !dart.events().isEmpty());
        assertEquals(Map.of("type", "idle", "sessionId", 7), dart.events().get(0));
    }
}
