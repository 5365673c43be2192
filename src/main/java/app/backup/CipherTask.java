/*
 * Encrypts or decrypts a backup string with a password and posts the reply to the Handler in
 * backupHandler.ids. A result string is wrapped in ErrorNotifier kind 1, which delivers it as
 * success. An AEADBadTagException posts ResultNotifier kind 0 (bad_password), and any other
 * Exception posts ResultNotifier kind 1 (backup_error).
 */
package app.backup;

import channel.MethodResult;

import channel.MethodCall;

import android.os.Handler;

import java.util.Objects;

import javax.crypto.AEADBadTagException;

public final class CipherTask implements Runnable {
    public final MethodResult result;
    public final MethodCall request;
    public final String data;
    public final BackupHandler backupHandler;
    public final String password;

    public CipherTask(MethodCall request, BackupHandler backupHandler, String data, String password, MethodResult result) {
        this.request = request;
        this.backupHandler = backupHandler;
        this.data = data;
        this.password = password;
        this.result = result;
    }

    @Override
    public final void run() {
        MethodCall request = this.request;
        BackupHandler backupHandler = this.backupHandler;
        String str = this.data;
        String str2 = this.password;
        MethodResult methodResult = this.result;
        Object obj = backupHandler.ids;
        try {
            // Encryption runs only when request.method equals "encrypt". Otherwise the
            // data is decrypted.
            if (Objects.equals(request.method, "encrypt")) {
                ((Handler) obj).post(new ErrorNotifier(methodResult, BackupHandler.encryptBackup(str, str2), 1));
            } else {
                ((Handler) obj).post(new ErrorNotifier(methodResult, BackupHandler.decryptBackup(str, str2), 1));
            }
        } catch (AEADBadTagException badTag) {
            ((Handler) obj).post(new ResultNotifier(methodResult, 0));
        } catch (Exception e) {
            ((Handler) obj).post(new ResultNotifier(methodResult, 1));
        }
    }
}
