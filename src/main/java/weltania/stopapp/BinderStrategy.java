/*
 * Background task that checks the Shizuku preconditions in order. It reports the first missing one
 * as an ErrorResult and stops. Otherwise it hands changeEachApp a per-app action that sets the
 * enabled state and then reads it back.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;

import moe.shizuku.api.ShizukuClient;
import weltania.stopapp.base.BaseApplication;

/**
 * The task of the "shizuku" mode: each app is disabled for the user or enabled through the
 * Shizuku server's package-manager binder, then its state is read back. The three failures
 * ShizukuMode explains (no manager, no server, no permission) stop the run.
 */
public class BinderStrategy extends BackgroundTask {

    @Override
    public void doInBackground() {
        // The checks form an if-else chain, so only the first failing one sets the reason; a null
        // reason afterwards means all of them passed.
        ErrorResult errorResult = new ErrorResult();
        if (!ShizukuClient.isManagerInstalled(BaseApplication.getContext())) {
            errorResult.setReason(FailReason.NOT_INSTALL_SERVICE);
        } else if (!ShizukuClient.isServerAvailable()) {
            errorResult.setReason(FailReason.SERVICE_NOT_AVALIABLE);
        } else if (!PermissionUtils.hasPermission(ShizukuClient.PERMISSION_V23)) {
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
        }
        if (errorResult.getReason() != null) {
            setError(errorResult);
            return;
        }

        changeEachApp(appInfo -> {
            String packageName = appInfo.getAppPackageName();
            // The flags argument is 0, and the user is getUserId's, so the change applies to that
            // user only.
            ShizukuClient.setApplicationEnabledSetting(BaseApplication.getContext(), packageName,
                    isDisableMode() ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                            : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0, getUserId());
            // True when the state read back matches the mode. Example: while disabling, a read of
            // DISABLED_USER gives true == true, so true; while enabling, a read that is still
            // DISABLED_USER gives true == false, so false.
            return (getPackageService().getApplicationEnabledSetting(packageName, getUserId())
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isDisableMode();
        });
    }
}
