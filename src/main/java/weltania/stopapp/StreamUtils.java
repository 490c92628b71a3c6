/*
 * Converts the checked IOException of AppUtils.readStream into an unchecked one.
 */
package weltania.stopapp;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * {@link AppUtils#readStream} for callers that can't throw: a read error comes as a
     * RuntimeException. The stream is closed afterwards.
     */
    public static String readString(InputStream inputStream) {
        // The stream is closed on both success and failure, and an error while closing is wrapped
        // the same way.
        try (InputStream in = inputStream) {
            return AppUtils.readStream(in);
        } catch (IOException e) {
            // The IOException stays as the cause.
            throw new RuntimeException(e);
        }
    }
}
