/*
 * Small map helpers: a capacity calculation for presized hash maps, and a bulk put from KeyValue
 * pairs.
 */
package collections;

import java.util.Map;

import tuples.KeyValue;

public final class Maps {
    // The capacity that holds expectedSize entries at the default load factor without a resize.
    public static int mapCapacity(int expectedSize) {
        // Below 3 the result is size + 1. For example, 12 gives (int)(16 + 1) = 17, and any size
        // from 2^30 up gives Integer.MAX_VALUE.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < 1073741824 ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    public static void putAll(Map map, KeyValue[] pairs) {
        // A later pair with an equal key overwrites an earlier one.
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
    }
}
