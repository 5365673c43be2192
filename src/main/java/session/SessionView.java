/*
 * Shows a snapshot of its registry's results, copied in store order.
 */
package session;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the results of its registry; dirty says the store changed since the last refresh.
 */
public final class SessionView {
    public final ResultRegistry registry = new ResultRegistry();
    public boolean dirty;
    public List<ResultItem> shown = new ArrayList<>();

    /**
     * Copying into a new list means later store changes reach shown only at the next refresh.
     */
    public void refresh() {
        shown = new ArrayList<>(registry.store.items.values());
        dirty = false;
    }
}
