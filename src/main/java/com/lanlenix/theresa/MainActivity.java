/*
 * Activity that hosts speech recognition and backup for the engine. configureEngine joins the
 * channels and the event sink. loadModel keeps one Vosk model copied from bundled assets into
 * external storage. postEvent builds event maps and posts them to the main looper. A single-thread
 * executor does the work, and onActivityResult passes picked document URIs to the backup handler's
 * own executor.
 */
package com.lanlenix.theresa;

import app.core.ResultPost;

import events.EventDispatch;

import app.backup.BackupHandler;

import app.backup.BackupWriter;

import app.core.ChannelHandler;

import host.AppContext;
import host.Engine;

import channel.MethodResult;

import org.vosk.Recognizer;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import tuples.KeyValue;

import collections.Joiner;
import collections.NoItems;
import collections.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.vosk.Model;

import util.Closeables;

import text.Strings;

import common.FileTools;

public final class MainActivity extends AppContext {
    public BackupHandler backupHandler;
    public Model model;
    public Recognizer recognizer;
    public volatile int requestedState;
    /**
     * These fields are volatile so a write on one thread is read fresh on another. onDestroy
     * copies currentState into lastState before setting it to IDLE_STATE.
     */
    public volatile int currentState;
    public volatile int pendingState;
    public volatile int lastState;
    /**
     * Has one worker thread, so queued tasks run one at a time in submission order.
     */
    public final ExecutorService executor;
    public final Handler mainHandler;
    public static final int IDLE_STATE = 0;
    public Engine.EventSink eventSink;

    public MainActivity() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        this.executor = newSingleThreadExecutor;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The start: the backup handler answers on its own thread and posts to the main thread, and
     * the speech channel, the backup channel and the speech event sink are joined to the engine.
     */
    @Override
    public void configureEngine(Engine engine) {
        BackupHandler handler = new BackupHandler();
        handler.parent = this;
        handler.ids = this.mainHandler;
        handler.executor = Executors.newSingleThreadExecutor();
        this.backupHandler = handler;
        engine.setMethodCallHandler("com.lanlenix.theresa/vosk", new ChannelHandler(3, this));
        engine.setMethodCallHandler("com.lanlenix.theresa/backup", new ChannelHandler(4, handler));
        this.eventSink = engine.eventSink("com.lanlenix.theresa/vosk_events");
    }

    // Bits 4 and 8 of defaultsMask replace text and message with empty strings
    public static void postEvent(MainActivity mainActivity, int sessionId, String type, String text, String message, int defaultsMask) {
        if ((defaultsMask & 4) != 0) {
            text = "";
        }
        if ((defaultsMask & 8) != 0) {
            message = "";
        }
        // The map always holds type and sessionId, in that order. Text and message are added only
        // when non-empty, so mask 4 with text "hi" leaves the text key out. Each of them must be
        // non-null unless its bit is set, since length() is called on it.
        KeyValue[] pairs = {new KeyValue("type", type), new KeyValue("sessionId", Integer.valueOf(sessionId))};
        LinkedHashMap map = new LinkedHashMap(Maps.mapCapacity(2));
        Maps.putAll(map, pairs);
        if (text.length() > 0) {
            map.put("text", text);
        }
        if (message.length() > 0) {
            map.put("message", message);
        }
        // Posting lets this be called from the executor thread while the event is delivered on the
        // main looper.
        mainActivity.mainHandler.post(new EventDispatch(sessionId, 1, mainActivity, map));
    }

    /**
     * Trims text and, if anything is left, appends it after the ime entries. The list is then
     * joined with the " " separator and trimmed, so ["ni", "hao"] with " ma " gives "ni hao ma",
     * and blank text gives "ni hao". ime itself is not changed.
     */
    public static String joinText(String text, ArrayList ime) {
        String trimmed = Strings.trim(text).toString();
        if (trimmed.length() <= 0) {
            trimmed = null;
        }
        Collection list = trimmed != null ? Closeables.singleton(trimmed) : NoItems.INSTANCE;
        ArrayList arrayList = new ArrayList(ime.size() + list.size());
        arrayList.addAll(ime);
        arrayList.addAll(list);
        return Strings.trim(Joiner.join(arrayList, " ", null, null, null, 62)).toString();
    }

    /**
     * optString gives an empty string for a missing key, so the result is "" rather than null.
     * Malformed JSON throws JSONException.
     */
    public static String readField(String json, String key) throws JSONException {
        String optString = new JSONObject(json).optString(key);
        return Strings.trim(optString).toString();
    }

    /**
     * Returns the cached model when there is one. The field is set only after a successful load,
     * so after a failure the next call tries again.
     */
    public final Model loadModel() {
        try {
            Model model = this.model;
            if (model != null) {
                return model;
            }
            Context applicationContext = getApplicationContext();
            AssetManager assets = applicationContext.getAssets();
            File externalFilesDir = applicationContext.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                File file = new File(externalFilesDir, "vosk-models");
                String absolutePath = new File(file, "model-cn").getAbsolutePath();
                InputStream open = assets.open("model-cn/uuid");
                String readLine;
                try (BufferedReader bundledReader = new BufferedReader(new InputStreamReader(open))) {
                    readLine = bundledReader.readLine();
                }
                // The bundled model is copied again when the stored uuid is missing or differs
                boolean z3 = true;
                // A missing stored marker counts as a mismatch, through the FileNotFoundException
                // branch, and so triggers the copy.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file, "model-cn/uuid"))))) {
                    if (!bufferedReader.readLine().equals(readLine)) {
                        z3 = false;
                    }
                } catch (FileNotFoundException unused) {
                    z3 = false;
                }
                if (!z3) {
                    FileTools.deleteRecursively(file);
                    FileTools.copyAssetDir(assets, "model-cn", file);
                    FileTools.copyAssetFile(assets, "model-cn/uuid", file);
                }
                this.model = new Model(absolutePath);
                return this.model;
            }
            // Reached only when getExternalFilesDir returns null. The storage state goes into the
            // message.
            throw new IOException("cannot get external files dir, external storage state is " + Environment.getExternalStorageState());
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves as an undeclared exception, so callers need no
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        BackupHandler backupHandler = this.backupHandler;
        if (backupHandler == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 7611 || requestCode == 7612) {
            MethodResult methodResult = (MethodResult) backupHandler.pendingResult;
            if (methodResult != null) {
                String pendingArgument = (String) backupHandler.pendingBackup;
                // The pending fields are cleared before answering, so a later result cannot reply
                // to the same MethodResult a second time.
                backupHandler.pendingResult = null;
                backupHandler.pendingBackup = null;
                // A resultCode of -1 is RESULT_OK. A cancelled picker or a missing URI answers
                // null; only a chosen URI starts the write on the backup executor.
                if (resultCode != -1 || intent == null || (data = intent.getData()) == null) {
                    methodResult.success(null);
                } else {
                    ((ExecutorService) backupHandler.executor).execute(new BackupWriter(requestCode, pendingArgument, backupHandler, data, methodResult));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onDestroy() {
        this.lastState = this.currentState;
        this.currentState = IDLE_STATE;
        // The check stops a second onDestroy from submitting to a shut executor, which would
        // reject the task. shutdown still lets the queued ResultPost run before the thread ends.
        if (!this.executor.isShutdown()) {
            this.executor.execute(new ResultPost(4, this));
            this.executor.shutdown();
        }
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
