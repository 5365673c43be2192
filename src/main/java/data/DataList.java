/*
 * An ArrayList that copies the given collection when it is created.
 */
package data;

import java.util.ArrayList;
import java.util.Collection;

public final class DataList extends ArrayList<Object> {
    public DataList(Collection<?> items) {
        super(items);
    }
}
