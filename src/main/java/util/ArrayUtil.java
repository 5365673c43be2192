/*
 * Search helper built on Arrays.binarySearch, which needs the array sorted ascending.
 */
package util;

import java.util.Arrays;

public final class ArrayUtil {
    /**
     * Returns the index of the first element greater than value, or greater than or equal to it
     * when inclusive is set. The array length means there is none.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            // A miss gives the insertion point, the first larger element, in both modes.
            return ~index;
        }
        if (inclusive) {
            // Equal runs are walked to their edge: in {1, 3, 3, 5}, searching 3 gives 1 when
            // inclusive and 3 otherwise.
            while (index > 0 && array[index - 1] == value) {
                index--;
            }
            return index;
        }
        while (index < array.length && array[index] == value) {
            index++;
        }
        return index;
    }
}
