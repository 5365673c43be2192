/*
 * When run, reports a backup outcome to a MethodResult: kind 0 sends success with true, kind 1
 * sends the file_error error, and any other kind sends notImplemented.
 */
package app.backup;

import channel.MethodResult;

public final class CallbackNotifier implements Runnable {
    public final int kind;
    public final MethodResult callback;

    /**
     * The callback comes before kind. BackupWriter posts kind 0 after a verified write and kind 1
     * on any failure.
     */
    public CallbackNotifier(MethodResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MethodResult taskCallback = this.callback;
        switch (kind) {
            case 0:
                taskCallback.success(Boolean.TRUE);
                return;
            case 1:
                taskCallback.error("file_error", "Could not read or verify the selected file.", null);
                return;
            default:
                taskCallback.notImplemented();
                return;
        }
    }
}
