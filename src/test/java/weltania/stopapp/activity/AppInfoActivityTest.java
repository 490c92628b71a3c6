/*
 * Starts AppInfoActivity with an ACTION_SHOW_APP_INFO intent and checks the sheet. The FAB
 * unfreezes a hidden app through the dpm mode and marks it enabled in the store. Collapsing the
 * bottom sheet finishes the activity, and a missing or unknown package closes it with a toast. The
 * static store is reset before and after every test, so rows inserted here reach neither
 * neighbouring tests nor other classes.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * The app info sheet, started by ACTION_SHOW_APP_INFO as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent the system sends, with the package under EXTRA_PACKAGE_NAME; nothing else
     * is put in it.
     */
    public static Intent showAppInfo(String packageName) {
        return new Intent(Intent.ACTION_SHOW_APP_INFO).putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
    }

    @Before
    @After
    public void ownStore() {
        BaseApplication.appDatabase = null;
    }

    @Test
    public void fabUnfreezesTheFrozenApp() throws InterruptedException {
        // the "dpm" mode, this app being the device owner (the device's part)
        ModeManager.setMode(app, "dpm", false);
        FreezeController.init(app);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(dpm).setDeviceOwner(admin);
        StartApp.install("com.example.one", "One");
        // Hides the app through the device policy manager and stores it with enable false, so the
        // sheet opens on a frozen app whose store row agrees.
        dpm.setApplicationHidden(admin, "com.example.one", true);
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", false));

        AppInfoActivity sheet = Robolectric.buildActivity(AppInfoActivity.class,
                showAppInfo("com.example.one")).setup().get();
        // "One" is the installed label, whereas the row from AppInfoDaoTest.app carries the
        // package name, so the sheet's name comes from the package manager.
        assertEquals("One", sheet.getCurrentApp().getAppName());
        sheet.findViewById(R.id.fab).performClick();
        // Polls the store until the row's enable flag flips; only then is the hidden flag checked.
        FreezingTest.waitFor(() -> BaseApplication.getAppDatabase().findAppInfo("com.example.one").enable());
        assertFalse(dpm.isApplicationHidden(admin, "com.example.one"));
    }

    @Test
    public void collapsingTheSheetClosesIt() {
        StartApp.install("com.example.one", "One");
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        AppInfoActivity sheet = Robolectric.buildActivity(AppInfoActivity.class,
                showAppInfo("com.example.one")).setup().get();
        // Setting COLLAPSED queues the state callback; idling the main looper delivers it, and the
        // activity should then be finishing.
        sheet.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void closesWithoutAnInstalledPackage() {
        // Both an intent without EXTRA_PACKAGE_NAME and a package that was never installed close
        // the sheet; the toast check after the second reads the latest toast.
        assertTrue(Robolectric.buildActivity(AppInfoActivity.class,
                new Intent(Intent.ACTION_SHOW_APP_INFO)).setup().get().isFinishing());

        assertTrue(Robolectric.buildActivity(AppInfoActivity.class,
                showAppInfo("com.example.missing")).setup().get().isFinishing());
        assertEquals(app.getString(R.string.data_not_available), ShadowToast.getTextOfLatestToast());
    }
}
