package weltania.stopapp;

public class IoUtils {

    /** Closes the stream or descriptor, if there is one, ignoring what closing throws. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
