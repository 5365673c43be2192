package app.backup;

import R1.k_2;

/**
 * Kind 0 reports success as TRUE. Kind 1 reports file_error with a fixed message. Any other kind
 * calls a() with no value.
 */
public final class CallbackNotifier implements Runnable {
    public final int kind;
    public final k_2 callback;

    public CallbackNotifier(k_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        k_2 taskCallback = this.callback;
        switch (kind) {
            case 0:
                taskCallback.c(Boolean.TRUE);
                return;
            case 1:
                taskCallback.b("file_error", "Could not read or verify the selected file.", null);
                return;
            default:
                taskCallback.a();
                return;
        }
    }
}
