/*
 * A Runnable that carries a deferred call to whichever thread runs it. Kind 0 casts target to
 * ResultCallback and calls onReleased.
 */
package app.core;

import app.backup.SpeechCommand;

import playback.ResultCallback;

/**
 * Kind 0 tells the playback callback that its track is released. Any other kind releases the
 * speech model of the MainActivity target.
 */
public final class ResultPost implements Runnable {
    public final int kind;
    public final Object target;

    public ResultPost(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ResultCallback) this.target).onReleased();
                return;
            default:
                // The target must be a MainActivity, because SpeechCommand kind 1 casts it. Its
                // model is closed and cleared on the thread that runs this.
                new SpeechCommand(1, this.target).compute();
                return;
        }
    }
}
