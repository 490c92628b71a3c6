package weltania.stopapp;

import android.content.pm.PackageManager;

import moe.shizuku.api.ShizukuClient;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * The task of the "shizuku" mode: each app is disabled for the user or enabled through the
 * Shizuku server's package-manager binder, then its state is read back. The three failures
 * ShizukuPermissionHandler explains (no manager, no server, no permission) stop the run.
 */
public class BinderStrategy extends BackgroundTask {

    @Override
    public void doInBackground() {
        ErrorResult errorResult = new ErrorResult();
        if (!ShizukuClient.isManagerInstalled(BaseApplication.getContext())) {
            errorResult.setReason(FailReason.NOT_INSTALL_SERVICE);
        } else if (!ShizukuClient.isServerAvailable()) {
            errorResult.setReason(FailReason.SERVICE_NOT_AVALIABLE);
        } else if (!PermissionUtils.isSamePackage(ShizukuClient.PERMISSION_V23)) {
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
        }
        if (errorResult.getReason() != null) {
            setError(errorResult);
            return;
        }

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
                ShizukuClient.setApplicationEnabledSetting(BaseApplication.getContext(), packageName,
                        isDisableMode() ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0, getUserId());
                if ((getPackageService().getApplicationEnabledSetting(packageName, getUserId())
                        == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isDisableMode()) {
                    appInfo.setEnable(!isDisableMode());
                    publishProgress(appInfo);
                }
                onAppProcessed(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
