/*
 * Interface for looking up cues by time: indexOf finds a place in the sorted event times, and
 * buildEntries gives the cues for a time.
 */
package subtitle;

import java.util.List;

/**
 * Cues over a sorted list of event times.
 */
public interface IndexedSource {
    // The index of the first event time after timeUs, or -1 when there is none.
    int indexOf(long timeUs);

    long keyIdAt(int index);

    int size();

    // The cues shown at timeUs.
    List buildEntries(long timeUs);
}
