/*
 * Mutable holder for a format's MIME type and its information entries.
 */
package formats;

public final class FormatBuilder {
    public String mimeType;
    public ErrorData info;
}
