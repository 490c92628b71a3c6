/*
 * Static helpers that check permissions and system settings, each answering a yes-or-no question
 * without keeping any state between calls. The checks cover: whether a runtime permission is
 * granted, whether this app's package is the default assistant, whether
 * NotificationCollectorService is an enabled notification listener, and whether the usage-stats
 * app op is allowed. The settings and app-op checks return false instead of throwing when
 * something goes wrong. requestPermissions forwards to ActivityCompat. createListener adapts an
 * Authenticator.Callback to the simpler two-method Callback.
 */
package weltania.stopapp;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.service.NotificationCollectorService;

public class PermissionUtils {

    public interface Callback {

        void onDone();

        void onError(CharSequence error);
    }

    /**
     * Returns before the user answers; the outcome comes back through the activity's
     * permission-result callback carrying the same request code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * onStart and onMessage are dropped. onError passes on only the text and discards the what
     * code, and onSuccess discards the Result.
     */
    public static Authenticator.Callback createListener(final Callback callback) {
        return new Authenticator.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onMessage(int what, CharSequence data) {
            }

            @Override
            public void onError(int what, CharSequence data) {
                callback.onError(data);
            }

            @Override
            public void onSuccess(Authenticator.Result tag) {
                callback.onDone();
            }
        };
    }

    /**
     * True only when PermissionChecker reports PERMISSION_GRANTED for the given permission.
     */
    public static boolean hasPermission(String permission) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(BaseApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDefaultAssistant(Context context) {
        try {
            // The setting holds a flattened ComponentName, and only its package is compared with
            // this app's, so any component in this package counts. A missing value, a parse
            // failure or any exception gives false.
            String assistant = Settings.Secure.getString(context.getContentResolver(),
                    "assistant");
            if (assistant != null) {
                ComponentName component = ComponentName.unflattenFromString(assistant);
                if (component != null && component.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        try {
            // The setting lists enabled listener components. A null value throws inside the try
            // and yields false. The match is a substring test on the service's fully qualified
            // class name.
            String enabled = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            return enabled.contains(NotificationCollectorService.class.getName());
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 获取是否有权查看手机使用情况的权限
     */
    public static boolean hasUsageStatsPermission(Context context) {
        Context mContext = context.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        // The value -1 remains when no AppOpsManager is available, which makes the result false.
        // Modes such as MODE_DEFAULT also give false, because only MODE_ALLOWED passes.
        int mode = -1;
        if (appOps != null) {
            mode = appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), mContext.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
}
