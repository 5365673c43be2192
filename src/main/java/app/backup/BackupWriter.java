/*
 * Runs one of two jobs, chosen by which constructor built it. The five-argument backup constructor
 * sets kind 0 and the load-event constructor sets kind 1, and run switches on that kind. The
 * shared fields are typed Object so both jobs can use them, and run casts them back for its
 * branch. A backup result never reaches the MethodResult directly: it is wrapped in UiUpdate or
 * CallbackNotifier and posted to the Handler held in backupHandler.ids.
 */
package app.backup;

import app.core.UiUpdate;

import charset.TextCharsets;

import L.LoadData;

import O.LoadEventInfo;
import O.MediaPeriodId;

import channel.MethodResult;

import host.AppContext;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import java.io.OutputStream;
import java.security.MessageDigest;

import util.Closeables;

import y.LoadEventForwarder;

/**
 * Kind 0 writes or reads a backup file and posts the outcome to backupHandler.ids. Kind 1 only
 * forwards its fields to manager.sources.loadLog.loadStarted.
 */
public final class BackupWriter implements Runnable {
    public final int kind;
    public final int code;
    public final Object payload;
    public final Object owner;
    public final Object target;
    public final Object receiver;

    /**
     * payload is used only on the write path. A null payload there is rejected and ends as
     * file_error.
     */
    public BackupWriter(int code, String payload, BackupHandler owner, Uri target, MethodResult receiver) {
        this.kind = 0;
        this.code = code;
        this.payload = payload;
        this.owner = owner;
        this.target = target;
        this.receiver = receiver;
    }

    /**
     * pair.first must be an Integer and pair.second a MediaPeriodId, or the casts in run throw.
     */
    public BackupWriter(LoadEventForwarder payload, Pair owner, LoadEventInfo target, LoadData receiver, int code) {
        this.kind = 1;
        this.payload = payload;
        this.owner = owner;
        this.target = target;
        this.receiver = receiver;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = (String) this.payload;
                BackupHandler backupHandler = (BackupHandler) this.owner;
                Uri uri = (Uri) this.target;
                MethodResult taskCallback = (MethodResult) this.receiver;
                int requestCode = this.code;
                // Any Exception from reading, writing or verifying is caught below and posted as
                // CallbackNotifier kind 1.
                try {
                    // 7611 asks for a write; any other code reads the file back as text.
                    if (requestCode != 7611) {
                        // The bytes are decoded with TextCharsets.DEFAULT, the same charset the
                        // write path encodes with.
                        byte[] readBackupFile = backupHandler.readBackupFile(uri);
                        ((Handler) backupHandler.ids).post(new UiUpdate(13, taskCallback, new String(readBackupFile, TextCharsets.DEFAULT)));
                        return;
                    }
                    if (str == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    byte[] bytes = str.getBytes(TextCharsets.DEFAULT);
                    // Mode "wt" truncates the file, so a shorter backup leaves no old trailing
                    // bytes.
                    OutputStream openOutputStream = ((AppContext) backupHandler.parent).getContentResolver().openOutputStream(uri, "wt");
                    if (openOutputStream != null) {
                        try {
                            openOutputStream.write(bytes);
                        } catch (Throwable th) {
                            // The write error is rethrown after closeFinally, so it also ends as
                            // file_error.
                            Closeables.closeFinally(openOutputStream, th);
                            throw th;
                        }
                        // The stream is closed before the read-back, so the written bytes are in
                        // the file when they are checked.
                        openOutputStream.close();
                        // The file is read back and compared byte for byte. Any difference in
                        // length or content fails verification and ends as file_error.
                        if (MessageDigest.isEqual(bytes, backupHandler.readBackupFile(uri))) {
                            ((Handler) backupHandler.ids).post(new CallbackNotifier(taskCallback, 0));
                            return;
                        }
                        throw new IllegalStateException("Saved backup did not verify.");
                    } else {
                        throw new IllegalStateException("Could not write backup.");
                    }
                } catch (Exception e) {
                    ((Handler) backupHandler.ids).post(new CallbackNotifier(taskCallback, 1));
                    return;
                }
            // Case 0 returns on every path, so it never falls into this branch.
            default:
                LoadEventForwarder manager = (LoadEventForwarder) this.payload;
                Pair pair = (Pair) this.owner;
                manager.sources.loadLog.loadStarted((Integer) pair.first, (MediaPeriodId) pair.second, (LoadEventInfo) this.target, (LoadData) this.receiver, this.code);
                return;
        }
    }
}
