/*
 * Static helpers used around resource cleanup: wrapping one item in a list, closing after a
 * failure, and handing back a throwable.
 */
package util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Helpers for closing resources and for the single-item collections that callers join.
 */
public class Closeables {
    public static Collection singleton(Object item) {
        // The list is immutable and holds just the one item.
        return Collections.singletonList(item);
    }

    // Closes the resource after a failure; a failure while closing is kept with the first one
    // rather than replacing it.
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // With no earlier failure, a failure while closing propagates as thrown.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            // closeFinally then returns normally, so the caller still holds cause and decides what
            // to throw.
            cause.addSuppressed(closeFailure);
        }
    }

    // Takes a failure that cleanup may ignore and hands it back as the outcome.
    public static Throwable capture(Throwable thrown) {
        return thrown;
    }
}
