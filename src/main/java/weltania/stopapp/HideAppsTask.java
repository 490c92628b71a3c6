/*
 * Freezes by hiding apps through DevicePolicyManager and checks each change by reading the hidden
 * state back. If the mode lacks its permission, it reports an error and touches no app.
 */
package weltania.stopapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;


/**
 * The task of {@link StandardMode} and {@link DelegationMode}: hides (freezes) or unhides each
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
        // Checked once before any app; on failure only NOT_GRANT_PERMISSION is set, with no class
        // name.
        if (!mode.isPermissionGranted()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            setError(errorResult);
            return;
        }

        DevicePolicyManager devicePolicyManager = mode.getDevicePolicyManager();
        ComponentName admin = mode.getAdmin();
        changeEachApp(appInfo -> {
            String packageName = appInfo.getAppPackageName();
            // isDisableMode() doubles as the hidden flag: true hides (freezes), false unhides.
            devicePolicyManager.setApplicationHidden(admin, packageName, isDisableMode());
            // Each app reports success only if the read-back state equals the requested one; e.g.
            // hiding succeeds only when isApplicationHidden returns true.
            return devicePolicyManager.isApplicationHidden(admin, packageName) == isDisableMode();
        });
    }
}
