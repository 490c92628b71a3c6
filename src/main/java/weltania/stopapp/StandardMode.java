/*
 * Device-owner mode: the descriptor shares key_pref_mode with shell mode and is enabled from
 * Lollipop on, runs go through HideAppsTask with this mode passed in, and the public accessors
 * expose the admin component, the policy manager and the device-owner check.
 */
package weltania.stopapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * The "dpm" mode: this app is the device owner (AdminReceiver, set with
 * {@code dpm set-device-owner}) and freezes apps by hiding them through DevicePolicyManager.
 */
public class StandardMode extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_dpm);
            }

            @Override
            public String getSummary() {
                return "dpm";
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                // setApplicationHidden came with Android 5.0.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        return new HideAppsTask(this);
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // Hiding leaves an app enabled, so both are checked: an enabled but hidden app counts as
        // not installed, as does a disabled one.
        return info.enabled && (info.privateFlags & ApplicationInfo.PRIVATE_FLAG_HIDDEN) == 0;
    }

    /**
     * The admin the hiding calls are made as: this app's own receiver.
     */
    public ComponentName getAdmin() {
        // Built fresh on each call from the application context.
        return new ComponentName(BaseApplication.getContext(), AdminReceiver.class);
    }

    /**
     * Whether this app may hide apps: it is the device owner.
     */
    public boolean isPermissionGranted() {
        // True only when this app's package is the device owner; being a plain device admin is not
        // enough.
        return getDevicePolicyManager().isDeviceOwnerApp(BaseApplication.getContext().getPackageName());
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) BaseApplication.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
