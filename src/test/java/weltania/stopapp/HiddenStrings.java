/*
 * Asserts that a job fails inside StringDecoder. assertStopsThere requires the job to throw and
 * passes the Throwable to isTheDecoders, which walks the cause chain and each stack trace for a
 * frame of that class.
 */
package weltania.stopapp;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.function.ThrowingRunnable;

/**
 * Where a job stops at the app's hidden strings: the error, or one of its causes,
 * was thrown in StringDecoder.
 */
public class HiddenStrings {

    public static void assertStopsThere(ThrowingRunnable job) {
        Throwable stop = assertThrows(Throwable.class, job);
        // The Throwable's toString is the failure message, so an unexpected stop shows what it
        // was.
        assertTrue(stop.toString(), isTheDecoders(stop));
    }

    public static boolean isTheDecoders(Throwable stop) {
        // Follows getCause to the end of the chain; an error thrown anywhere else gives false.
        for (Throwable error = stop; error != null; error = error.getCause()) {
            for (StackTraceElement frame : error.getStackTrace()) {
                if (frame.getClassName().equals(StringDecoder.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
