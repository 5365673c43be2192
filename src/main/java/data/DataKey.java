/*
 * A value key built from a DataList. of copies the list into a new ArrayList and wraps it
 * read-only, so later changes to the source never reach the key. equals and hashCode go by that
 * copy, so keys with the same items in the same order match in hash maps.
 */
package data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An unchanging copy of a list, equal to another with the same items in the same order.
 */
public final class DataKey {
    public final List<Object> items;

    private DataKey(List<Object> items) {
        this.items = items;
    }

    public static DataKey of(DataList list) {
        return new DataKey(Collections.unmodifiableList(new ArrayList<>(list)));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataKey && items.equals(((DataKey) other).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
