/*
 * Reports a cipher failure to a MethodResult: kind 0 sends bad_password, which CipherTask posts on
 * a tag mismatch, and any other kind sends backup_error.
 */
package app.backup;

import channel.MethodResult;

public final class ResultNotifier implements Runnable {
    public final int kind;
    public final MethodResult result;

    public ResultNotifier(MethodResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MethodResult methodResult = this.result;
        switch (kind) {
            case 0:
                methodResult.error("bad_password", "Wrong password or damaged backup.", null);
                return;
            // No kind calls success here, so every run ends in an error reply.
            default:
                methodResult.error("backup_error", "Could not process this backup.", null);
                return;
        }
    }
}
