/*
 * Decides whether the installed Shizuku manager is new enough by looking up one permission it
 * declares.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.PackageManager;

import moe.shizuku.api.ShizukuClient;

public class ShizukuHelper {

    /**
     * Whether the installed Shizuku manager speaks the API this app uses: it declares the
     * API_V23 permission that the Shizuku mode asks for.
     */
    public static boolean isShizukuVersionSupported(Context context) {
        try {
            // The returned info is unused; only whether the lookup throws matters.
            context.getPackageManager().getPermissionInfo(ShizukuClient.PERMISSION_V23, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
