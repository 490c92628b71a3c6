package moe.shizuku.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.UUID;

/**
 * STAND-IN for the old Shizuku client (moe.shizuku.api) and the Shizuku server behind it, another
 * app's service that runs system calls with the adb shell's (or root's) rights. Only the members
 * this app calls. Where the server would call the package service as shell, this stand-in calls
 * the package service it can reach.
 */
public class ShizukuClient {

    public static final String MANAGER_PACKAGE_NAME = "moe.shizuku.privileged.api";
    public static final String PERMISSION_V23 = "moe.shizuku.manager.permission.API_V23";
    public static final String EXTRA_TOKEN_MOST_SIG = "moe.shizuku.privileged.api.intent.extra.TOKEN_MOST_SIG";
    public static final String EXTRA_TOKEN_LEAST_SIG = "moe.shizuku.privileged.api.intent.extra.TOKEN_LEAST_SIG";

    public static UUID token;

    /**
     * Keeps the token the manager's authorization screen returns (before Android 6.0 the token,
     * not a permission, authorizes the app).
     */
    public static void setToken(Intent intent) {
        long mostSig = intent.getLongExtra(EXTRA_TOKEN_MOST_SIG, 0);
        long leastSig = intent.getLongExtra(EXTRA_TOKEN_LEAST_SIG, 0);
        if (mostSig != 0 && leastSig != 0) {
            token = new UUID(mostSig, leastSig);
        }
    }

    public static boolean isManagerInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(MANAGER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the server runs: here, whether the service it relays to can be reached.
     */
    public static boolean isServerAvailable() {
        return ServiceManager.getService("package") != null;
    }

    /**
     * The server's package-manager call, made for an authorized app only.
     */
    public static void setApplicationEnabledSetting(Context context, String packageName, int newState,
                                                    int flags, int userId) throws RemoteException {
        boolean authorized = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.checkSelfPermission(PERMISSION_V23) == PackageManager.PERMISSION_GRANTED
                : token != null;
        if (!authorized) {
            throw new SecurityException("not authorized by Shizuku");
        }
        IPackageManager packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        packageManager.setApplicationEnabledSetting(packageName, newState, flags, userId, "com.android.shell");
    }
}
