/*
 * All checks and changes go through DevicePolicyManager, which is looked up anew for each call,
 * with admin as the admin component. available is cached by refresh, which the constructor calls.
 * isAllowed and isDeviceOwner ask the manager every time, so after ownership changes the two can
 * differ until refresh runs again.
 */
package weltania.stopapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * What this app may do as device admin (AdminReceiver) or device owner: lock the screen, install
 * without asking, grant runtime permissions; and how it gives those rights up.
 */
public class DefaultPermissionChecker {

    /**
     * Built from the application context when the checker is created.
     */
    public final ComponentName admin = new ComponentName(BaseApplication.getContext(), AdminReceiver.class);

    /**
     * Whether this app was the device owner when last looked at (see {@link #refresh}).
     */
    public boolean available;

    public DefaultPermissionChecker() {
        refresh();
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) BaseApplication.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Looks again whether this app is the device owner.
     */
    public void refresh() {
        available = isDeviceOwner();
    }

    /**
     * Whether the device-owner rights (install without asking, grant permissions) can be used.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Whether installs through this app need no confirmation: only the device owner's do.
     */
    public boolean isAllowed() {
        return isDeviceOwner();
    }

    public boolean isDeviceOwner() {
        return getDevicePolicyManager().isDeviceOwnerApp(BaseApplication.getContext().getPackageName());
    }

    public void clearDeviceOwner() {
        // After this, available stays true until refresh is called again.
        getDevicePolicyManager().clearDeviceOwnerApp(BaseApplication.getContext().getPackageName());
    }

    public boolean isAdminActive() {
        return getDevicePolicyManager().isAdminActive(admin);
    }

    public void removeAdmin() {
        getDevicePolicyManager().removeActiveAdmin(admin);
    }

    /**
     * Whether runtime permissions that apps ask for are granted without asking the user.
     */
    public boolean isGranted() {
        // Every other policy, such as prompt or auto-deny, reads as false.
        return getDevicePolicyManager().getPermissionPolicy(admin) == DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT;
    }

    public void setGranted(boolean granted) {
        // false goes back to PROMPT, not to auto-deny.
        getDevicePolicyManager().setPermissionPolicy(admin, granted
                ? DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT
                : DevicePolicyManager.PERMISSION_POLICY_PROMPT);
    }

    /**
     * Grants a runtime permission to a package, as the device owner may.
     */
    public boolean grantPermission(String packageName, String permission) {
        // Returns the manager's result, which is false when the grant was not applied.
        return getDevicePolicyManager().setPermissionGrantState(admin, packageName, permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }
}
