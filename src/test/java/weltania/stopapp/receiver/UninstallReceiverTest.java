/*
 * Hands UninstallReceiver the package-removed broadcast directly and then checks the app store.
 * The first test also opens MainActivity to see that the home grid lists only the app still
 * stored. Before each test two enabled apps go into the static store in BaseApplication, which
 * this class never clears.
 */
package weltania.stopapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.HomeGridPresenter;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.HiddenStrings;
import weltania.stopapp.ModeManager;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.StartApp;
import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;

/**
 * An app uninstalled from the phone leaves the store of chosen apps, and with it the home grid,
 * unless the setting keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallReceiverTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeTwoApps() {
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", true));
    }

    /** The system's broadcast (Robolectric drops the data scheme of the manifest's filter). */
    public void uninstallOne() {
        new UninstallReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.one")));
    }

    @Test
    public void aRemovedAppLeavesTheHomeGrid() throws InterruptedException {
        uninstallOne();
        // The store is checked with no wait, so the removal must be done by the time onReceive
        // returns.
        assertFalse(BaseApplication.getAppDatabase().contains("com.example.one"));

        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        // Only com.example.two is installed, as on a phone from which one was removed.
        StartApp.install("com.example.two", "Two");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // the menu's licence check decodes hidden strings
        HiddenStrings.assertStopsThere(main::setup);
        HomeGridPresenter grid = (HomeGridPresenter) main.get().mainFragment.presenter;
        // The grid's list fills in later, so the test polls until it holds exactly one entry.
        FreezingTest.waitFor(() -> grid.getAppList().size() == 1);
        assertEquals("com.example.two", grid.getAppList().get(0).getAppPackageName());
    }

    @Test
    public void theSettingKeepsIt() {
        // The preference key is read from the string resource. With it set to false, uninstalled
        // apps stay stored.
        PrefUtils.put(app, app.getString(weltania.stopapp.R.string.SP_UNINSTALL_REMOVE_APP), false);
        uninstallOne();
        // com.example.one stays in the store even though it has left the phone.
        assertTrue(BaseApplication.getAppDatabase().contains("com.example.one"));
    }
}
