package app.backup;

import R1.k_2;

import S1.n_2;

import android.os.Handler;

import java.util.Objects;

import javax.crypto.AEADBadTagException;

public final class CipherTask implements Runnable {
    public final k_2 result;
    public final n_2 request;
    public final String data;
    public final BackupHandler backupHandler;
    public final String password;

    public CipherTask(n_2 request, BackupHandler backupHandler, String data, String password, k_2 result) {
        this.request = request;
        this.backupHandler = backupHandler;
        this.data = data;
        this.password = password;
        this.result = result;
    }

    @Override
    public final void run() {
        n_2 request = this.request;
        BackupHandler backupHandler = this.backupHandler;
        String str = this.data;
        String str2 = this.password;
        k_2 methodResult = this.result;
        Object obj = backupHandler.ids;
        try {
            // Encryption runs only when request.a equals "encrypt". Otherwise the
            // data is decrypted.
            if (Objects.equals(request.a, "encrypt")) {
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
