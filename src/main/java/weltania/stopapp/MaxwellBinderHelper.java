/*
 * Shares a service binder between parts of the app through a sticky broadcast limited to its own
 * package, and keeps the last binder in a static field. broadcastBinder publishes a wrapped
 * binder. getMaxwellService reuses the cached binder while it is alive and otherwise reads the
 * sticky intent. It returns the IMaxwellService proxy, which is null when no live binder was
 * found.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weltania.maxwell.IMaxwellService;
import com.weltania.maxwell.util.TransferBinderWrapper;

public class MaxwellBinderHelper {

    public static IBinder binder;

    public static IMaxwellService getMaxwellService(Context context) {
        if (!BinderUtil.isAlive(binder)) {
            binder = fetchStickyBinder(context);
        }

        // A binder that was just fetched can still be dead; clearing it means asInterface gets
        // null.
        if (!BinderUtil.isAlive(binder)) {
            binder = null;
        }
        return IMaxwellService.Stub.asInterface(binder);
    }

    public static void broadcastBinder(Context context, TransferBinderWrapper binder) {
        Intent i = new Intent(ActionNames.forPackage(context.getPackageName()));
        i.putExtra("extra_binder", binder);
        i.setPackage(context.getPackageName());
        context.sendStickyBroadcast(i);
    }

    public static IBinder fetchStickyBinder(Context context) {
        Intent intent = new Intent(ActionNames.forPackage(context.getPackageName()))
                .setPackage(context.getPackageName());
        // Registering a null receiver subscribes to nothing and only returns the current sticky
        // intent, or null when there is none.
        Intent stickyIntent = context.registerReceiver(
                null, new IntentFilter(intent.getAction()));
        if (stickyIntent == null) {
            return null;
        }
        TransferBinderWrapper transferBinderWrapper = stickyIntent.getParcelableExtra("extra_binder");
        if (!TransferBinderWrapper.isBinderValid(transferBinderWrapper)) {
            // The stale sticky broadcast is removed, so later calls do not read the invalid binder
            // again.
            context.removeStickyBroadcast(intent);
            return null;
        }
        return transferBinderWrapper.getBinder();
    }

}
