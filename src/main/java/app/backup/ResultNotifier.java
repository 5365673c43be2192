package app.backup;

import R1.k_2;

/**
 * Kind 0 means a wrong password or damaged data. Every other kind gives the generic backup_error.
 */
public final class ResultNotifier implements Runnable {
    public final int kind;
    public final k_2 result;

    public ResultNotifier(k_2 result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        k_2 methodResult = this.result;
        switch (kind) {
            case 0:
                methodResult.b("bad_password", "Wrong password or damaged backup.", null);
                return;
            default:
                methodResult.b("backup_error", "Could not process this backup.", null);
                return;
        }
    }
}
