/*
 * Marks the app as device owner in the shadow DevicePolicyManager, then calls
 * AdminReceiver.onEnabled directly as the platform would when admin is enabled. It then reads the
 * permission policy set for the same admin component.
 */
package weltania.stopapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device admin enabled: as device owner the app grants apps' runtime permissions without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    public final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    @Test
    public void deviceOwnerGrantsPermissionsWithoutAsking() {
        // Ownership is set before onEnabled, since the expected policy is only available to a
        // device owner.
        shadowOf(dpm).setDeviceOwner(admin);
        new AdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        // AUTO_GRANT means runtime permission requests are granted without prompting the user.
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
    }
}
