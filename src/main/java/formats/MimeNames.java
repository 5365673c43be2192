/*
 * Puts MIME type strings in one form for comparison, passing null through unchanged.
 */
package formats;

import java.util.Locale;

public final class MimeNames {
    // MIME types compare case-insensitively, so they are kept trimmed and in lower case.
    public static String normalize(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
