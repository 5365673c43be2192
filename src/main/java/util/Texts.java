/*
 * Joins a string with any object's string form, as + does, so null becomes "null".
 */
package util;

public final class Texts {
    public static String concat(String first, Object second) {
        return first + second;
    }
}
