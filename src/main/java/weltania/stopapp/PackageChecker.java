/*
 * Sends package and system permission queries through BreventBaseClient's sendRequestWithRetry and
 * checks one locally defined permission. Each query accepts the answer only when the response is
 * an instance of the same request type, then reads its allowed flag. Any other response, including
 * null, yields false, while an IOException from the transport reaches the caller. The shared
 * instance comes from ModuleManager.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.io.IOException;

public class PackageChecker extends BreventBaseClient {

    public static PackageChecker getInstance() {
        return ModuleManager.getModule(PackageChecker.class);
    }

    public boolean isAllowed(String paramString, int paramInt, boolean paramBoolean) throws IOException {
        // All three arguments go into the request unchanged.
        ParcelableBase response = sendRequestWithRetry(new PackageAllowRequest(paramString, paramInt, paramBoolean));
        if ((response instanceof PackageAllowRequest)) {
            return ((PackageAllowRequest) response).allowed;
        }
        return false;
    }

    public boolean isBreventDisabled() {
        try {
            boolean bool = false;
            PermissionInfo permissionInfo = getContext().getPackageManager().getPermissionInfo("me.piebridge.brevent.permission.BREVENT_DISABLED", 0);
            // Returns true only if the permission is defined and bit 0x1 of its protectionLevel is
            // set; an undefined permission is reported as false by the catch below.
            if ((permissionInfo.protectionLevel & 0x1) != 0) bool = true;
            return bool;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public boolean isSystemAllowed() throws IOException {
        ParcelableBase response = sendRequestWithRetry(new SystemAllowRequest(true));
        if ((response instanceof SystemAllowRequest)) {
            return ((SystemAllowRequest) response).allowed;
        }
        return false;
    }

}
