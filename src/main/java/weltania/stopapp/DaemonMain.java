/*
 * Entry point of the daemon process. main prepares the main looper, and start looks up the app's
 * uid, creates MaxwellService and sends its binder. Looper.loop then keeps the process running;
 * exitDaemon's System.exit ends it.
 */
package weltania.stopapp;

import android.content.IContentProvider;
import android.content.pm.IPackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.weltania.maxwell.daemon.MaxwellService;
import com.weltania.maxwell.util.TransferBinderWrapper;

/**
 * The Maxwell daemon: started by the Starter under app_process (arguments: the app's package and
 * the start time), it hosts MaxwellService and hands its binder to the app through the app's
 * MaxwellBinderProvider, then stays until it is told to terminate.
 */
public class DaemonMain {

    /** Package the provider call is made from: the shell's, or root's. */
    public static final String CALLING_PACKAGE = android.os.Process.myUid() == 0 ? "root" : "com.android.shell";

    public static void main(String[] args) {
        // The main looper is prepared before anything that may need one, and loop below blocks,
        // which keeps the process alive after start returns.
        Looper.prepareMainLooper();
        // args[0] is the package and args[1] the start time in milliseconds; a missing or
        // non-numeric argument throws before the looper runs.
        start(args[0], Long.parseLong(args[1]));
        Looper.loop();
    }

    /**
     * Serves the app of packageName: its uid becomes the one caller the service answers, and the
     * service's binder goes to the app.
     */
    public static MaxwellService start(String packageName, long start) {
        IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        try {
            // If the lookup fails, appUid keeps its current value (0 in a fresh process) and the
            // daemon still starts.
            Daemon.appUid = pm.getPackageUid(packageName, 0, 0);
        } catch (RemoteException e) {
            DaemonUtils.log("cannot get uid of " + packageName + ": " + e);
        }
        MaxwellService service = new MaxwellService(new Daemon());
        sendBinder(packageName, service);
        // The time logged runs from the starter's timestamp to this point.
        DaemonUtils.log("started in " + (System.currentTimeMillis() - start) + " ms, uid "
                + android.os.Process.myUid() + ", serving uid " + Daemon.appUid);
        return service;
    }

    /** Calls the app's provider (authority: package + ".maxwell") with the binder. */
    public static void sendBinder(String packageName, IBinder binder) {
        String authority = packageName + ".maxwell";
        // A fresh token for each call ties the external provider reference to this call; the
        // finally block releases it with the same token.
        IBinder token = new Binder();
        try {
            IContentProvider provider = ActivityManagerProxy.getContentProviderExternal(authority, 0, token);
            if (provider == null) {
                DaemonUtils.log("provider not found: " + authority);
                return;
            }
            Bundle extras = new Bundle();
            // Wrapped so that the binder can travel in the Bundle under the key extra_binder.
            extras.putParcelable("extra_binder", new TransferBinderWrapper(binder));
            Bundle reply = ActivityManagerProxy.call(provider, CALLING_PACKAGE, CALLING_PACKAGE,
                    authority, "method_send_binder", null, extras);
            DaemonUtils.log("binder sent to " + packageName + ", reply: " + reply);
        } catch (Exception e) {
            // Any failure is only logged; the daemon keeps running even though the app did not
            // receive the binder.
            DaemonUtils.log("cannot send binder: " + e);
        } finally {
            // Runs after a null provider or an exception too, so the external reference is always
            // released.
            ActivityManagerProxy.removeContentProviderExternal(authority, token);
        }
    }
}
