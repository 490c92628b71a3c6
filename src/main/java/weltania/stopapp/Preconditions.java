package weltania.stopapp;

/**
 * Static argument checks that throw on bad input, plus three-way comparisons for int and long.
 */
public final class Preconditions {

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static int compareLong(long a, long b) {
        // Returns exactly -1, 0 or 1 and compares directly, so it cannot overflow the way a - b
        // can.
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    public static int compareInt(int a, int b) {
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    public static int checkPositive(int value, String name) {
        // Zero is rejected too; the message names the argument and shows its value.
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
        return value;
    }

}
