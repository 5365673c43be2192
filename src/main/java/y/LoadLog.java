/*
 * Records each started load as a five-element array, in call order.
 */
package y;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loads that started, each as its window index, period, event, data and retry count.
 */
public final class LoadLog {
    public final List<Object[]> started = new ArrayList<>();

    public void loadStarted(Integer windowIndex, O.MediaPeriodId period, O.LoadEventInfo event, L.LoadData data, int retryCount) {
        // The retry count is boxed to Integer, so readers cast each slot back by its position.
        started.add(new Object[]{windowIndex, period, event, data, retryCount});
    }
}
