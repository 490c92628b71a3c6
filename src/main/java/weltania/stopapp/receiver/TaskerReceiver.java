package weltania.stopapp.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import database.AppInfoDatabase;

import locker.AppLocker;

import weltania.stopapp.activity.TaskerEditActivity;
import weltania.stopapp.bean.AppInfo;

public class TaskerReceiver extends BroadcastReceiver {

    private String operation, packageName;

    @Override
    public void onReceive(final Context context, Intent intent) {
        operation = intent.getStringExtra(TaskerEditActivity.EXTRA_OPERATION);
        packageName = intent.getStringExtra("extra_package_name");

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceManagerComponentName = new ComponentName(context, AdminReceiver.class);
        final AppInfoDatabase appInfoDatabase = new AppInfoDatabase(context);
        boolean isActive = devicePolicyManager.isAdminActive(deviceManagerComponentName);
        if (!isActive) {
            System.exit(0);
        }

        if (operation.equals(TaskerEditActivity.OPERATION_LOCK)) {
            if (packageName == null) {
                for (final AppInfo appInfo : appInfoDatabase.getAllAppInfo()) {
                    AppLocker.setLocked(context, appInfo.getAppPackageName(), true, null);
                    try {
                        appInfoDatabase.updateState(appInfo.getAppPackageName(), 0, "table_appInfo");
                    } catch (Exception e) {
                        Log.i(context.getPackageName(), e.toString());
                    }
                }
            } else {
                AppLocker.setLocked(context, packageName, true, null);
                try {
                    appInfoDatabase.updateState(packageName, 0, "table_appInfo");
                } catch (Exception e) {
                    Log.i(context.getPackageName(), e.toString());
                }
            }
        } else if (operation.equals(TaskerEditActivity.OPERATION_UNLOCK)) {
            AppLocker.setLocked(context, packageName, false, null);
            try {
                appInfoDatabase.updateState(packageName, 1, "table_appInfo");
            } catch (Exception e) {
                Log.i(context.getPackageName(), e.toString());
            }
        }
        System.exit(1);
    }

}
