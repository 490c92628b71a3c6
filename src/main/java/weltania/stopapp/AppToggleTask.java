/*
 * Switches each app from getApps() through the IceBox controller captured in onPreExecute, so
 * onPreExecute must run before doInBackground. doInBackground first checks that the service is
 * installed and available and that permission is granted, and records an ErrorResult for each
 * failure. On Android O and later it stops when one specific package holds delegation. Each
 * remaining app is toggled, read back from the package service to confirm the change, and reported
 * through publishProgress.
 */
package weltania.stopapp;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.RemoteException;

import java.util.Objects;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Enables or disables each app from getApps(). It unfreezes them or freezes them depending on
 * isDisableMode(), and publishes progress for every app whose state ends up as requested.
 */
public class AppToggleTask extends BackgroundTask {

    @Override
    public void onPreExecute() {
        freezeController = (IceBoxMode) BaseApplication.getController();
    }

    @Override
    public void doInBackground() {
        // All three checks run before hasError() is consulted, so a single pass can call setError
        // more than once.
        if (!IceBoxMode.isServiceInstalled()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_INSTALL_SERVICE);
            setError(errorResult);
        }
        if (!freezeController.isServiceAvailable()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.SERVICE_NOT_AVALIABLE);
            setError(errorResult);
        }
        if (!freezeController.isPermissionGranted()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            setError(errorResult);
        }
        if (hasError()) {
            return;
        }
        // On API 26 and later, delegation held by that one package is reported as UNKNOWN_REASON,
        // tagged with the DelegationMode class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Objects.equals(new DelegationManager().getDelegatedPackage(), "com.catchingnow.icebox")) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.UNKNOWN_REASON);
            errorResult.setClassName(DelegationMode.class.getName());
            setError(errorResult);
            return;
        }

        for (AppInfo appInfo : getApps()) {
            if (isCancelled()) {
                return;
            }
            // Apps already in the requested state are published without calling the controller,
            // and this path skips onAppProcessed.
            if (appInfo.enable() == !isDisableMode()) {
                publishProgress(appInfo);
                continue;
            }

            String packageName = appInfo.getAppPackageName();

            if (shouldSkip(appInfo)) {
                continue;
            }

            // A failing controller call, or a RemoteException below, skips the app silently: no
            // progress is published and onAppProcessed is not called.
            try {
                freezeController.setPackageEnabled(packageName, !isDisableMode());
            } catch (Exception ignored) {
                continue;
            }

            ApplicationInfo applicationInfo;
            try {
                applicationInfo = getPackageService().getApplicationInfo(packageName, PackageFlags.APP_FLAGS, getUserId());
            } catch (RemoteException e) {
                continue;
            }
            // The new state is trusted only after reading it back. isFrozen equal to
            // isDisableMode() means the toggle took effect, so the bean is updated and published.
            // Otherwise onAppProcessed still runs, but no progress is published.
            if (freezeController.isFrozen(applicationInfo) == isDisableMode()) {
                appInfo.setEnable(!isDisableMode());
                publishProgress(appInfo);
            }

            onAppProcessed(appInfo);
        }
    }

    @Override
    public void release() {
    }

    /**
     * Assigned in onPreExecute and used throughout doInBackground.
     */
    public IceBoxMode freezeController;

}
