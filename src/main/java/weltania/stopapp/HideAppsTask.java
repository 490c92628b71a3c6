package weltania.stopapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import weltania.stopapp.bean.AppInfo;

/**
 * The task of {@link StandardMode} and {@link DelegationService}: hides (freezes) or unhides each
 * app through DevicePolicyManager, as the mode's admin or as a delegate, and reads the hidden
 * state back.
 */
public class HideAppsTask extends BackgroundTask {

    public final StandardMode mode;

    public HideAppsTask(StandardMode mode) {
        this.mode = mode;
    }

    @Override
    public void doInBackground() {
        if (!mode.isPermissionGranted()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            setError(errorResult);
            return;
        }

        DevicePolicyManager devicePolicyManager = mode.getDevicePolicyManager();
        ComponentName admin = mode.getAdmin();
        for (AppInfo appInfo : getApps()) {
            if (isCancelled()) {
                return;
            }
            if (appInfo.enable() == !isDisableMode()) {
                publishProgress(appInfo);
                continue;
            }
            if (shouldSkip(appInfo)) {
                continue;
            }

            String packageName = appInfo.getAppPackageName();
            try {
                devicePolicyManager.setApplicationHidden(admin, packageName, isDisableMode());
                if (devicePolicyManager.isApplicationHidden(admin, packageName) == isDisableMode()) {
                    appInfo.setEnable(!isDisableMode());
                    publishProgress(appInfo);
                }
                onAppProcessed(appInfo);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
