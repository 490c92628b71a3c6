/*
 * Appends one value to an array whose used length the caller keeps, making a larger copy through
 * growSize only when the array is full.
 */
package weltania.stopapp;

import java.lang.reflect.Array;

public final class ArrayUtils {

    /**
     * curLen must not exceed cur.length. Callers must keep the returned array, which differs from
     * cur whenever it grew.
     */
    public static int[] appendInt(int[] cur, int curLen, int val) {
        // For example, with cur.length 4 and curLen 4, a new array of 8 receives the 4 values, and
        // val lands at index 4.
        if (curLen + 1 > cur.length) {
            final int[] ret = new int[growSize(curLen)];
            System.arraycopy(cur, 0, ret, 0, curLen);
            cur = ret;
        }
        cur[curLen] = val;
        return cur;
    }

    public static <T> T[] appendElement(T[] cur, int curLen, T val) {
        if (curLen + 1 > cur.length) {
            // The array is created with cur's runtime component type, so a String[] stays a
            // String[] rather than becoming Object[].
            final T[] ret = (T[]) Array.newInstance(cur.getClass().getComponentType(),
                    growSize(curLen));
            System.arraycopy(cur, 0, ret, 0, curLen);
            cur = ret;
        }
        // Without growth, val goes into cur itself, overwriting whatever sat at index curLen.
        cur[curLen] = val;
        return cur;
    }

    public static int growSize(int currentSize) {
        // Up to 4 gives 8, otherwise doubles: 5 gives 10, 8 gives 16.
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
