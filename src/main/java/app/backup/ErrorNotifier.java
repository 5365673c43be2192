package app.backup;

import R1.k_2;

/**
 * Kind 0 sends the message under the code "vosk_error". Any other kind passes it to c, which
 * CipherTask uses for its result text.
 */
public final class ErrorNotifier implements Runnable {
    public final int kind;
    public final String message;
    public final k_2 result;

    public ErrorNotifier(k_2 result, String message, int kind) {
        this.kind = kind;
        this.result = result;
        this.message = message;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String str = this.message;
        k_2 methodResult = this.result;
        switch (kind) {
            case 0:
                methodResult.b("vosk_error", str, null);
                return;
            default:
                methodResult.c(str);
                return;
        }
    }
}
