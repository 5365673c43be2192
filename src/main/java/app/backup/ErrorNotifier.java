/*
 * Delivers message to a MethodResult: kind 0 sends it as a vosk_error error, and every other kind
 * sends it as the success value.
 */
package app.backup;

import channel.MethodResult;

public final class ErrorNotifier implements Runnable {
    public final int kind;
    public final String message;
    public final MethodResult result;

    public ErrorNotifier(MethodResult result, String message, int kind) {
        this.kind = kind;
        this.result = result;
        this.message = message;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String str = this.message;
        MethodResult methodResult = this.result;
        switch (kind) {
            case 0:
                methodResult.error("vosk_error", str, null);
                return;
            // CipherTask uses kind 1, so its encrypted or decrypted string arrives here as the
            // success result.
            default:
                methodResult.success(str);
                return;
        }
    }
}
