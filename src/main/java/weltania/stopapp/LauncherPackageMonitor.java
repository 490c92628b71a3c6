/*
 * Relays package install, removal and change events from the system LauncherApps service to app
 * listeners. Each registered listener is wrapped in its own PackageCallback. The map from listener
 * to wrapper lets unregisterListener pass LauncherApps the exact callback object it registered.
 * Every access to the map is synchronized, while the calls to the service happen outside the lock.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.HashMap;
import java.util.Map;

import weltania.stopapp.base.BaseApplication;

public class LauncherPackageMonitor {
    public LauncherApps launcherApps;

    public final Map<PackageChangeListener, PackageCallback> listeners = new HashMap<>();

    public LauncherPackageMonitor() {
        // The service is fetched once, when the monitor is built, and reused for every later
        // register and unregister.
        launcherApps = (LauncherApps) BaseApplication.getContext().getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public void registerListener(PackageChangeListener listener) {
        PackageCallback callback = new PackageCallback(listener);

        synchronized (listeners) {
            listeners.put(listener, callback);
        }
        launcherApps.registerCallback(callback);
    }

    public void unregisterListener(PackageChangeListener listener) {
        PackageCallback callback;
        synchronized (listeners) {
            callback = listeners.remove(listener);
        }
        // A listener that was never registered, or was already removed, yields null, so nothing is
        // unregistered.
        if (callback != null) {
            launcherApps.unregisterCallback(callback);
        }
    }

    /**
     * Funnels the three single-package events into one onPackageEvent call, so a listener cannot
     * tell an addition from a removal or a change. The multi-package availability callbacks
     * forward nothing.
     */
    public static class PackageCallback extends LauncherApps.Callback {
        public PackageChangeListener listener;

        public PackageCallback(PackageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            listener.onPackageEvent(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            listener.onPackageEvent(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            listener.onPackageEvent(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {

        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {

        }
    }

    public interface PackageChangeListener {
        void onPackageEvent(String packageName, UserHandle user);
    }
}
