/*
 * run always reports value through result.success, whatever kind is. applyFormat is a static
 * helper that hands a FormatBuilder to a SampleSink; SingleImageReader uses it for its image
 * track.
 */
package app.core;

import channel.MethodResult;

import extractor.SampleSink;

import formats.FormatBuilder;

/**
 * Answers a method call with success and the value; kind tells the callers apart.
 */
public final class UiUpdate implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final Object value;

    public UiUpdate(int kind, MethodResult result, Object value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        this.result.success(this.value);
    }

    public static void applyFormat(FormatBuilder format, SampleSink sink) {
        sink.format(format);
    }
}
