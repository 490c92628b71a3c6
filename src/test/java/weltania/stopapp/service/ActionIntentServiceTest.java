/*
 * Drives ActionIntentService by calling its freeze methods directly instead of through a started
 * intent. setUp builds the service with admin as device owner. Each test then installs packages,
 * stores their rows, sets the service's actionIntent field and calls one method. It then checks
 * the latest toast and the hidden flags that the DevicePolicyManager shadow keeps, and the toast
 * is awaited before any flag is read.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;


import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * The action service freezes and unfreezes through the chosen mode (here "dpm", as device owner).
 * It stops where its native library "freeze" is loaded, and behind that at the integrity check,
 * whose System.exit would end the test JVM; the jobs' tests begin behind both, the
 * library's loading played by a shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActionIntentServiceTest.FreezeLibrary.class,
        instrumentedPackages = "weltania.stopapp.service")
public class ActionIntentServiceTest {

    /** Plays the loading of the native library "freeze", which can't be had here. */
    @Implements(ActionIntentService.class)
    public static class FreezeLibrary {
        /**
         * The empty body replaces ActionIntentService's static initializer, so loading the class
         * here runs none of its static code, the library load included.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The admin identity that setUp makes device owner; every hide and every hidden check below
     * must name this same component.
     */
    public final ComponentName admin = new ComponentName(app, AdminReceiver.class);
    public final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    public ActionIntentService service;

    /** The "dpm" mode as device owner, a fresh store, and the service as Android creates it. */
    @Before
    public void setUp() {
        // Clearing the static field makes getAppDatabase open a new store, so rows that a previous
        // test inserted are not seen here.
        BaseApplication.appDatabase = null;
        ModeManager.setMode(app, "dpm", false);
        FreezeController.init(app);
        shadowOf(dpm).setDeviceOwner(admin);
        // create() runs only the service's onCreate, as the platform would; the service is never
        // bound or started, so nothing reaches onStartCommand.
        service = Robolectric.buildService(ActionIntentService.class).create().get();
        service.freezer = new AppBatchToggler();
    }

    @Test
    public void freezeAllHidesEveryStoredApp() throws InterruptedException {
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // The second argument becomes the row's enable value, so both apps are stored as enabled
        // before freezeAll runs.
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", true));

        // actionIntent is assigned by hand because freezeAll is called directly, with no intent
        // delivered to the service.
        service.actionIntent = new Intent("freeze_all");
        service.freezeAll(true, false);

        FreezingTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_apps_frozen), ShadowToast.getTextOfLatestToast());
        assertTrue(dpm.isApplicationHidden(admin, "com.example.one"));
        assertTrue(dpm.isApplicationHidden(admin, "com.example.two"));
    }

    @Test
    public void defrostAppShowsTheNamedApp() throws InterruptedException {
        StartApp.install("com.example.one", "One");
        // The app starts hidden and its row is stored with enable false, so the defrost has a real
        // state to undo.
        dpm.setApplicationHidden(admin, "com.example.one", true);
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", false));

        // The extra names the single package to defrost; no other app is installed or stored in
        // this test.
        service.actionIntent = new Intent("defrost_app").putExtra("extra_package_name", "com.example.one");
        service.freezeApp(false);

        FreezingTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_app_unfrozen), ShadowToast.getTextOfLatestToast());
        assertFalse(dpm.isApplicationHidden(admin, "com.example.one"));
    }
}
