/*
 * Holds the array of information entries that a format carries.
 */
package formats;

public final class ErrorData {
    public final InfoEntry[] entries;

    public ErrorData(InfoEntry[] entries) {
        this.entries = entries;
    }
}
