package com.catchingnow.icebox.sdk_client;

import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * STAND-IN for the service of Ice Box (com.catchingnow.icebox), another app that freezes apps
 * for the apps it permits (its SDK permission). Only the members IceBoxMode calls. Where
 * Ice Box would disable an app for the user ({@code pm disable-user}), this stand-in asks the
 * package service to do the same.
 */
public class IceBox {

    public static final String PACKAGE_NAME = "com.catchingnow.icebox";
    public static final String SDK_PERMISSION = "com.catchingnow.icebox.SDK";

    public enum WorkMode {
        MODE_NOT_AVAILABLE,
        MODE_PM_DISABLE_USER
    }

    /**
     * How Ice Box freezes on this device; not available while it is not installed or cannot reach
     * the package service.
     */
    public static WorkMode queryWorkMode(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return WorkMode.MODE_NOT_AVAILABLE;
        }
        return ServiceManager.getService("package") == null
                ? WorkMode.MODE_NOT_AVAILABLE : WorkMode.MODE_PM_DISABLE_USER;
    }

    /**
     * Enables or disables (for the user) the packages. Ice Box serves only callers that hold its
     * SDK permission.
     */
    public static void setAppEnabledSettings(Context context, boolean enable, String... packageNames)
            throws RemoteException {
        if (context.checkSelfPermission(SDK_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("caller lacks " + SDK_PERMISSION);
        }
        IPackageManager packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        int userId = Process.myUserHandle().hashCode();
        for (String packageName : packageNames) {
            packageManager.setApplicationEnabledSetting(packageName,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                    0, userId, PACKAGE_NAME);
        }
    }
}
