/*
 * Reacts to device admin being enabled by getting the app's permission checker, or a new default
 * one when the application is not a ConfigApplication. If the checker is available, it tries on
 * API 25 and later to mark the permission as granted, then refreshes the checker. A failure to
 * grant is reported to App Center and does not prevent the refresh.
 */
package weltania.stopapp.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.microsoft.appcenter.crashes.Crashes;

import weltania.stopapp.DefaultPermissionChecker;
import weltania.stopapp.ConfigApplication;
import weltania.stopapp.base.BaseApplication;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);

        DefaultPermissionChecker checker;
        if (BaseApplication.getInstance() instanceof ConfigApplication) {
            checker = ((ConfigApplication) BaseApplication.getInstance()).getPermissionChecker();
        } else {
            checker = new DefaultPermissionChecker();
        }

        // An unavailable checker ends the handler without a refresh.
        if (!checker.isAvailable()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !checker.isGranted()) {
            try {
                checker.setGranted(true);
            } catch (Exception e) {
                Crashes.trackError(e);
            }
        }

        checker.refresh();
    }

}
