/*
 * Wires Ice Box's client SDK into the mode interface. The descriptor is enabled whenever the Ice
 * Box package is present, and frozen apps are those disabled or hidden. A missing permission
 * triggers a runtime permission request before the base error handling. The remaining methods wrap
 * single SDK calls for checking Ice Box and changing an app's state.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.catchingnow.icebox.sdk_client.IceBox;

import weltania.stopapp.base.BaseApplication;

/**
 * The "icebox" mode: apps are frozen by Ice Box's service, which this app may use once the user
 * grants it Ice Box's SDK permission. Its task is {@link AppToggleTask}.
 */
public class IceBoxMode extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_icebox);
            }

            @Override
            public String getSummary() {
                return "icebox";
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                // Depends only on Ice Box being installed, not on the stored mode, unlike
                // FastMode's check.
                return isServiceInstalled();
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        // A fresh AppToggleTask on each call.
        return new AppToggleTask();
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // e.g. an enabled app with the hidden flag set is frozen, so it counts as not installed.
        return !isFrozen(info);
    }

    @Override
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult errorResult) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (errorResult.getReason().equals(FailReason.NOT_GRANT_PERMISSION)) {
            // Asks for the SDK permission from the fragment's activity; the base handling runs
            // right after, without waiting for the answer.
            PermissionUtils.requestPermissions(fragment.getActivity(), 0, IceBox.SDK_PERMISSION);
        }
        super.handleError(fragment, view, errorResult);
    }

    public static boolean isServiceInstalled() {
        return AppUtils.isPackageInstalled(IceBox.PACKAGE_NAME);
    }

    public boolean isServiceAvailable() {
        // Stricter than isServiceInstalled: Ice Box can be installed yet report
        // MODE_NOT_AVAILABLE.
        return IceBox.queryWorkMode(BaseApplication.getContext()) != IceBox.WorkMode.MODE_NOT_AVAILABLE;
    }

    public boolean isPermissionGranted() {
        return PermissionUtils.hasPermission(IceBox.SDK_PERMISSION);
    }

    public void setPackageEnabled(String packageName, boolean enabled) throws Exception {
        // Exceptions from the SDK call pass to the caller.
        IceBox.setAppEnabledSettings(BaseApplication.getContext(), enabled, packageName);
    }

    /**
     * Ice Box freezes by disabling an app or, as device owner, by hiding it.
     */
    public boolean isFrozen(ApplicationInfo info) {
        return !info.enabled || (info.privateFlags & ApplicationInfo.PRIVATE_FLAG_HIDDEN) != 0;
    }
}
