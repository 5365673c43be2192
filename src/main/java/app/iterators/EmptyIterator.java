/*
 * Iterator with no elements: hasNext is always false and next returns null instead of throwing.
 */
package app.iterators;

import java.util.Iterator;

import util.Closeables;

public final class EmptyIterator extends Closeables implements Iterator {
    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Object next() {
        return null;
    }
}
