/*
 * One shared collection that is always empty: size is 0, iteration yields nothing, and
 * AbstractCollection's add throws, so nothing can be added.
 */
package collections;

import app.iterators.EmptyIterator;

import java.util.AbstractCollection;
import java.util.Iterator;

public final class NoItems extends AbstractCollection {
    public static final NoItems INSTANCE = new NoItems();

    private NoItems() {
    }

    @Override
    public Iterator iterator() {
        return new EmptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
