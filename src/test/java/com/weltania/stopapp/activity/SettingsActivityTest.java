/*
 * Robolectric tests of SettingsActivity, each opening one preference screen through
 * createStartIntent. open() runs the activity through setup and takes the fragment attached at
 * android.R.id.content. The tests cover the main and shortcut screens, the mode choice, the
 * uninstall screen that unfreezes stored apps before asking to uninstall, and the Shizuku screen
 * while it checks. Several tests set global state through ModeManager, FreezeController,
 * RootDevice and BaseApplication's store, so setMode, init and the inserts come before the screen
 * is opened.
 */
package com.weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.preference.PreferenceCategory;

import com.weltania.stopapp.widget.RadioButtonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weltania.stopapp.AlertPreferenceFragment;
import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.BasePreferenceFragment;
import weltania.stopapp.ChoicePreferenceFragment;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.HiddenStrings;
import weltania.stopapp.ModeManager;
import weltania.stopapp.PermissionPreferenceFragment;
import weltania.stopapp.R;
import weltania.stopapp.RootDevice;
import weltania.stopapp.ShizukuSettingsFragment;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passing null opens the main screen; the cast assumes the fragment at the content id is a
     * BasePreferenceFragment.
     */
    public BasePreferenceFragment open(Class<? extends BasePreferenceFragment> screen) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createStartIntent(screen)).setup().get();
        return (BasePreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void screensWithHiddenKeysStopAtTheirStaticBlocks() {
        // the main screen (null) and the shortcuts screen decode hidden strings
        HiddenStrings.assertStopsThere(() -> open(null));
        HiddenStrings.assertStopsThere(() -> open(PermissionPreferenceFragment.class));
    }

    @Test
    public void aModeChosenOnTheModeScreenBecomesTheController() {
        BasePreferenceFragment screen = open(ChoicePreferenceFragment.class);
        // The category of modes is found under the fragment's class name as its key.
        PreferenceCategory modes = screen.findPreference(ChoicePreferenceFragment.class.getName());
        RadioButtonPreference other = null;
        // Keeps the last unchecked radio button, so the click changes the mode instead of
        // reselecting the current one; assertNotNull fails if there is none.
        for (int i = 0; i < modes.getPreferenceCount(); i++) {
            if (modes.getPreference(i) instanceof RadioButtonPreference
                    && !((RadioButtonPreference) modes.getPreference(i)).isChecked()) {
                other = (RadioButtonPreference) modes.getPreference(i);
            }
        }
        assertNotNull(other);
        other.performClick();

        assertTrue(other.isChecked());
        assertEquals(other.getKey(), ModeManager.getMode(app));
        // init is called again after the click so the controller is rebuilt from the newly stored
        // mode, whose class must match findMode for the chosen key.
        FreezeController.init(app);
        assertEquals(ModeManager.findMode(other.getKey()).getClass(), BaseApplication.getController().getClass());
    }

    @Test
    public void uninstallScreenUnfreezesTheStoreThenUninstallsThisApp() throws InterruptedException {
        // Mode, controller and RootDevice are set up first because opening the screen is all that
        // starts the batch.
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        RootDevice.start(app);
        // Each app is frozen in both places the batch checks: disabled by the user in the package
        // manager and stored with its enabled flag false.
        for (String frozen : new String[]{"com.example.one", "com.example.two"}) {
            StartApp.install(frozen, frozen);
            app.getPackageManager().setApplicationEnabledSetting(frozen, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app(frozen, false));
        }
        BasePreferenceFragment screen = open(AlertPreferenceFragment.class);
        assertNotNull(screen.findPreference(AlertPreferenceFragment.class.getSimpleName()));

        // the batch runs off the main thread
        FreezingTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        // ACTION_DELETE on this app's own package is the uninstall request for the app itself.
        assertEquals("package:weltania.stopapp", next.getDataString());
        // by then both stored apps are unfrozen
        for (String unfrozen : new String[]{"com.example.one", "com.example.two"}) {
            // The package manager and the store must both show the app enabled again.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getApplicationEnabledSetting(unfrozen));
            assertTrue(BaseApplication.getAppDatabase().findAppInfo(unfrozen).enable());
        }
    }

    @Test
    public void shizukuScreenHidesItsEntryWhileItChecks() {
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        BasePreferenceFragment screen = open(ShizukuSettingsFragment.class);

        assertNotNull(screen.findPreference(ShizukuSettingsFragment.class.getSimpleName()));
        // While the check runs, the list is hidden and hintView shows the checking text.
        assertEquals(View.GONE, screen.getListView().getVisibility());
        assertEquals(app.getString(R.string.root_hint_checking), screen.hintView.getText().toString());
    }
}
