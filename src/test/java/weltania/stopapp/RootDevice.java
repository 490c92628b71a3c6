/*
 * Sets up the root mode's device side inside a Robolectric process. start registers a dynamic
 * proxy as the "package" binder service. The proxy forwards get/setApplicationEnabledSetting to
 * the context's PackageManager and throws for every other method. start then creates FastDisable
 * with this app's uid and publishes its binder through DisableTask.BinderBroadcaster. Call it once
 * the context exists and before any toggle.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;

import com.weltania.stopapp.app_process.FastDisable;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

/**
 * The device's part of the root mode, for tests and the start command: a rooted
 * phone on which su has started the root daemon. The system's package service that root reaches
 * acts on this device's PackageManager, and the app's own daemon (FastDisable) runs in this
 * process and leaves its binder where the app looks for a running daemon.
 */
public class RootDevice {

    public static void start(Context context) {
        PackageManager device = context.getPackageManager();
        IPackageManager packageService = (IPackageManager) Proxy.newProxyInstance(
                IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setApplicationEnabledSetting":
                            // The args follow IPackageManager's order (package name, new state,
                            // flags), and the casts unbox the two ints.
                            device.setApplicationEnabledSetting((String) args[0], (int) args[1], (int) args[2]);
                            return null;
                        case "getApplicationEnabledSetting":
                            return device.getApplicationEnabledSetting((String) args[0]);
                        default:
                            // Any other call fails with the method's name, so a call the daemon
                            // makes that is not handled here shows up at once.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packageService);
        // The daemon is given this app's own uid.
        FastDisable daemon = new FastDisable(context.getApplicationInfo().uid);
        new DisableTask.BinderBroadcaster().publishBinder(daemon);
    }
}
