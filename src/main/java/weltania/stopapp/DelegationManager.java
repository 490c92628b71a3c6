/*
 * Reads delegation state from a single DevicePolicyManager that is fetched when this object is
 * created.
 */
package weltania.stopapp;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import weltania.stopapp.base.BaseApplication;

/**
 * What this app can see of a delegation by the device owner: which app delegates, and whether it
 * has handed this app the package-access scope (hide, suspend, enable packages).
 */
public class DelegationManager {

    public final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) BaseApplication
            .getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

    /**
     * The package of the device owner, the only app that can delegate to this one; null when the
     * device has none.
     */
    public String getDelegatedPackage() {
        return devicePolicyManager.getDeviceOwner();
    }

    public boolean isPackageAccessDelegated() {
        // Delegated scopes do not exist before Android 8.0, so there the answer is false, and &&
        // keeps getDelegatedScopes from being called at all.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && devicePolicyManager.getDelegatedScopes(null, BaseApplication.getContext().getPackageName())
                .contains(DevicePolicyManager.DELEGATION_PACKAGE_ACCESS);
    }
}
