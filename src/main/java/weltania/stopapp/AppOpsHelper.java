/*
 * Static app-op helpers that need API 23 (Android M) or higher. Below that, checkOpNoThrow returns
 * MODE_IGNORED and permissionToOp returns null.
 */
package weltania.stopapp;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsHelper {

    public static int checkOpNoThrow(Context context, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            // noteProxyOpNoThrow notes the op as well as returning its mode, so each call is
            // recorded and is more than a read.
            return manager.noteProxyOpNoThrow(op, packageName);
        } else {
            return AppOpsManager.MODE_IGNORED;
        }
    }

    public static String permissionToOp(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppOpsManager.permissionToOp(permission);
        } else {
            return null;
        }
    }

}
