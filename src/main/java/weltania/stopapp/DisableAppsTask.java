/*
 * Switches listed apps between enabled and disabled through a package checker service and reports
 * progress per app. doInBackground first verifies that the service is installed and permitted,
 * recording an error result for each failed check. It walks the app list only if no error was
 * recorded. For each app it consults the checker, reads the current enabled setting from the
 * package manager, updates and publishes the app's flag when needed, and saves its state.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;

import java.io.IOException;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class DisableAppsTask extends BackgroundTask {

    @Override
    public void doInBackground() {
        PackageChecker packageChecker = PackageChecker.getInstance();
        // onError does not return, so the permission check below still runs; the hasError check
        // before the loop is what stops the work.
        if (!packageChecker.isServiceInstalled()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_INSTALL_SERVICE);
            onError(errorResult);
        }
        try {
            if (!packageChecker.isSystemAllowed()) {
                ErrorResult errorResult = new ErrorResult();
                errorResult.setReason(FailReason.SERVICE_NOT_AVALIABLE);
                onError(errorResult);
            }
        } catch (IOException e) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.SERVICE_NOT_AVALIABLE);
            onError(errorResult);
        } catch (SecurityException e) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            onError(errorResult);
        } catch (Exception e) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.UNKNOWN_REASON);
            onError(errorResult);
        }
        if (hasError()) return;
        for (AppInfo appInfo : getAppInfos()) {
            // Cancellation ends the loop at the next app, and apps already processed keep their
            // saved state.
            if (isCancelled()) break;
            // When the app's flag equals the opposite of the current mode, the app is only
            // reported as progress and is skipped.
            if (appInfo.enable() == !isEnableMode()) {
                publishProgress(appInfo);
                continue;
            }

            final String packageName = appInfo.getAppPackageName();
            if (isIgnored(appInfo)) continue;
            try {
                // The returned value is not used. Only an exception matters here, and it skips
                // this app.
                packageChecker.isAllowed(packageName, getPackageFlags(), !isEnableMode());
            } catch (Exception igonred) {
                continue;
            }
            try {
                // Example: in enable mode (isEnableMode true), an app whose setting is
                // DISABLED_USER makes the comparison true, so its flag is set to false and
                // published.
                if ((getPackageManager().getApplicationEnabledSetting(packageName,
                        getPackageFlags()) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isEnableMode()) {
                    appInfo.setEnable(!isEnableMode());
                    publishProgress(appInfo);
                }
                // State is saved even when the flag was left unchanged.
                saveAppState(appInfo);
            } catch (Exception e) {
                // A failure while reading the setting or saving is printed, and the loop moves on
                // to the next app.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Runs before doInBackground and installs a new PackageChecker as a module under the
        // application context.
        ModuleManager.install(BaseApplication.getContext(), new PackageChecker());
    }

    @Override
    public void onPostExecute() {
    }

}
