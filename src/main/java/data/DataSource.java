/*
 * Holds a mutable list of items. snapshot returns a separate DataList copy, so changes made after
 * the call do not show in it.
 */
package data;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of options that changes over time; snapshot copies what it holds now.
 */
public final class DataSource {
    public final List<Object> items = new ArrayList<>();

    public DataList snapshot() {
        return new DataList(items);
    }
}
