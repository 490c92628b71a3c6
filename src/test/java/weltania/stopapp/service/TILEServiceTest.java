/*
 * Builds TILEService and calls onClick directly, once with admin as active admin and device owner
 * in the "dpm" mode and once with no admin. After each click it checks the toast, the tile's
 * state, the refresh preference and the stored row's enable value.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.service.quicksettings.Tile;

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
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * The older tile: as device admin it freezes every stored app (here through the "dpm" mode);
 * without admin rights it asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class TILEServiceTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ComponentName admin = new ComponentName(app, AdminReceiver.class);
    public final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);

    /** A fresh store: the last test's stays open in the static field. */
    @Before
    public void setUp() {
        BaseApplication.appDatabase = null;
    }

    @Test
    public void aClickAsAdminFreezesEveryStoredApp() throws InterruptedException {
        ModeManager.setMode(app, "dpm", false);
        FreezeController.init(app);
        // Admin is made both active admin and device owner in the shadow before the tile is
        // created.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        StartApp.install("com.example.one", "One");
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));

        TILEService tile = Robolectric.buildService(TILEService.class).create().get();
        tile.onClick();

        // The toast, the tile state and the refresh preference are checked right after onClick,
        // without waiting.
        assertEquals(app.getString(R.string.disable_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // The preference is read with "none" as the default, so the assertion fails if the click
        // wrote nothing.
        assertEquals("all", PrefUtils.get(app, "sp_action_refresh_app", "none"));
        // The change to the stored row is awaited rather than read at once, and the hidden flag is
        // read only after it.
        FreezingTest.waitFor(() -> !BaseApplication.getAppDatabase()
                .findAppInfo("com.example.one").enable());
        assertTrue(dpm.isApplicationHidden(admin, "com.example.one"));
    }

    @Test
    public void aClickWithoutAdminAsksForIt() {
        // This test sets no mode and no admin, and setUp only clears the store.
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));

        TILEService tile = Robolectric.buildService(TILEService.class).create().get();
        tile.onClick();

        assertEquals(app.getString(R.string.if_want_to_use_please_grant_app_dpm),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        // The refused click leaves the stored row enabled.
        assertTrue(BaseApplication.getAppDatabase().findAppInfo("com.example.one").enable());
    }
}
