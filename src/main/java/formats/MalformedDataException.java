/*
 * IOException thrown when bytes run out or data is badly formed.
 */
package formats;

import java.io.IOException;

public final class MalformedDataException extends IOException {
    public MalformedDataException(String message) {
        super(message);
    }
}
