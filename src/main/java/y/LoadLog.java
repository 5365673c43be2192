package y;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loads that started, each as its window index, period, event, data and retry count.
 */
public final class LoadLog {
    public final List<Object[]> started = new ArrayList<>();

    public void s(Integer windowIndex, O.D_2 period, O.v_2 event, L.g_2 data, int retryCount) {
        started.add(new Object[]{windowIndex, period, event, data, retryCount});
    }
}
