/*
 * Checks that the stop-lock screen, started as its shortcut starts it, locks the keyguard and
 * freezes every stored app, and does so only when this app is active admin. The static
 * BaseApplication.appDatabase is cleared before and after each test, so the two apps inserted in
 * setup are the only ones stored. The mode is set to dpm before FreezeController.init, which is
 * why the freeze is checked through the hidden flags of the device policy manager.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * Freeze all and lock, tapped from its shortcut: the screen locks and every stored app freezes,
 * only while this app is device admin.
 */
@RunWith(RobolectricTestRunner.class)
public class StopLockActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    /**
     * This same component is the key for the shadow's owner and admin settings and for the
     * hidden-app checks below.
     */
    public final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    @After
    public void dropStore() {
        // Clearing after each test as well keeps the static field from handing this class's store
        // to the next test class.
        BaseApplication.appDatabase = null;
    }

    @Before
    public void twoStoredApps() {
        BaseApplication.appDatabase = null; // a store of this test's own
        // This must come before init so that the controller starts in dpm mode.
        ModeManager.setMode(app, "dpm", false);
        FreezeController.init(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // Both apps start with enable() true, which the no-admin test relies on.
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", true));
    }

    public void tapShortcut() {
        // An ACTION_VIEW intent with an explicit class, as a shortcut carries. setup takes the
        // activity through create, start and resume.
        Robolectric.buildActivity(StopLockActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, StopLockActivity.class)).setup();
    }

    @Test
    public void locksTheScreenAndFreezesTheStoredApps() throws InterruptedException {
        // the user made this app device owner, so admin too (the device's part)
        shadowOf(dpm).setDeviceOwner(admin);
        // Owner and active admin are both set, as on a device where the owner was granted through
        // dpm.
        shadowOf(dpm).setActiveAdmin(admin);
        tapShortcut();
        // The lock is asserted with no wait, while the freeze is polled for just below.
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        // The test waits on com.example.two as the last app to change, then asserts on both apps.
        FreezingTest.waitFor(() -> !BaseApplication.getAppDatabase().findAppInfo("com.example.two").enable());
        assertFalse(BaseApplication.getAppDatabase().findAppInfo("com.example.one").enable());
        assertFalse(BaseApplication.getAppDatabase().findAppInfo("com.example.two").enable());
        // The freeze both hides each package through the device policy manager and clears its
        // enable flag in the store.
        assertTrue(dpm.isApplicationHidden(admin, "com.example.one"));
        assertTrue(dpm.isApplicationHidden(admin, "com.example.two"));
    }

    @Test
    public void withoutAdminNothingHappens() throws InterruptedException {
        tapShortcut();
        // The sleep and the idle give background and posted work time to run, so the assertions
        // show that nothing happened, not just that nothing has happened yet.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        // Checking one app is enough here, since in the admin case both change together.
        assertTrue(BaseApplication.getAppDatabase().findAppInfo("com.example.one").enable());
    }
}
