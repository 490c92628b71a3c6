/*
 * Handles a broadcast asking to disable (lock) or re-enable (unlock) apps, reading the operation
 * and an optional package name from the intent extras. A lock with no package name disables every
 * app in the app database; otherwise only the named package is toggled. After each toggle the
 * enable flag in the database is set to 0 for lock or 1 for unlock, and database failures are
 * logged rather than thrown. The process exits if the device admin is inactive, and again once the
 * operation is done.
 */
package weltania.stopapp.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppInfoDao;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.activity.TaskerEditActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class TaskerReceiver extends BroadcastReceiver {

    /**
     * These fields are overwritten on every onReceive, so they only hold the latest broadcast's
     * values.
     */
    private String operation, packageName;

    @Override
    public void onReceive(final Context context, Intent intent) {
        operation = intent.getStringExtra(TaskerEditActivity.EXTRA_OPERATION);
        packageName = intent.getStringExtra("extra_package_name");

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceManagerComponentName = new ComponentName(context, AdminReceiver.class);
        final AppInfoDao appInfoDatabase = BaseApplication.getAppDatabase();
        boolean isActive = devicePolicyManager.isAdminActive(deviceManagerComponentName);
        // Without an active AdminReceiver admin, the process ends here with status 0 before any
        // toggling.
        if (!isActive) {
            System.exit(0);
        }

        if (operation.equals(TaskerEditActivity.OPERATION_LOCK)) {
            if (packageName == null) {
                for (final AppInfo appInfo : appInfoDatabase.findAll()) {
                    // The enable flag is written right after toggle is called rather than from its
                    // callback, so it changes whatever the toggle's outcome.
                    new AppBatchToggler().toggle(appInfo.getAppPackageName(), true, new BatchToggleCallback() {});
                    try {
                        appInfoDatabase.updateEnable(appInfo.getAppPackageName(), 0);
                    } catch (Exception e) {
                        // A failed database update is logged under the app's package name, and the
                        // loop goes on to the next app.
                        Log.i(context.getPackageName(), e.toString());
                    }
                }
            } else {
                new AppBatchToggler().toggle(packageName, true, new BatchToggleCallback() {});
                try {
                    appInfoDatabase.updateEnable(packageName, 0);
                } catch (Exception e) {
                    Log.i(context.getPackageName(), e.toString());
                }
            }
        } else if (operation.equals(TaskerEditActivity.OPERATION_UNLOCK)) {
            // Unlock acts only on packageName; unlike lock, it has no all-apps case.
            new AppBatchToggler().toggle(packageName, false, new BatchToggleCallback() {});
            try {
                appInfoDatabase.updateEnable(packageName, 1);
            } catch (Exception e) {
                Log.i(context.getPackageName(), e.toString());
            }
        }
        // Ends the process with status 1 once the matching operation has run, or right away if the
        // operation matches neither.
        System.exit(1);
    }

}
