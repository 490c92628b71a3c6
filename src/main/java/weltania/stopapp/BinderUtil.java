/*
 * Holds one static check that a binder can still be used, by pinging the process behind it.
 */
package weltania.stopapp;

import android.os.IBinder;

public class BinderUtil {

    /** Whether there is a binder and the process behind it still answers; false for null. */
    public static boolean isAlive(IBinder binder) {
        return binder != null && binder.pingBinder() && binder.isBinderAlive();
    }
}
