/*
 * Tests DpmSettingsActivity's list of per-app switches. setUp uses the "fast" mode and installs
 * two apps, with com.example.two disabled in the package manager. open builds the activity and
 * waits for the adapter to fill. row lays the list out and returns a package's switch, checking on
 * the way that its icon was set. One test flips a switch with the root device started and waits
 * for the app to show as disabled; the other uses the "no" mode and expects the switch to spring
 * back.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.R;
import weltania.stopapp.RootDevice;
import weltania.stopapp.StartApp;
import weltania.stopapp.adapter.DpmSettingsAdapter;
import weltania.stopapp.bean.AppInfo;

/**
 * The per-app switches: each row shows the app's icon and state, and a switch freezes or
 * unfreezes the app through the chosen mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DpmSettingsActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final PackageManager device = app.getPackageManager();
    /**
     * Set by open and read by row, so open must run before any row call.
     */
    public RecyclerView list;

    @Before
    public void twoAppsOneFrozen() {
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // The disabled app's switch is expected to start unchecked.
        device.setApplicationEnabledSetting("com.example.two", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    public void open() throws InterruptedException {
        list = Robolectric.buildActivity(DpmSettingsActivity.class).setup().get().findViewById(R.id.recyclerView);
        // the apps are loaded off the main thread
        FreezingTest.waitFor(() -> !((DpmSettingsAdapter) list.getAdapter()).getItems().isEmpty());
    }

    /**
     * The row's switch, with the list laid out as it is now.
     */
    public SwitchCompat row(String packageName) {
        DpmSettingsAdapter adapter = (DpmSettingsAdapter) list.getAdapter();
        // A 100000-pixel-tall layout binds every row at once, so any listed app has a view holder;
        // laying out again on each call picks up changes in the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<AppInfo> apps = adapter.getItems();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getAppPackageName().equals(packageName)) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                assertNotNull(((ImageView) row.findViewById(R.id.iv_app_icon)).getDrawable());
                return row.findViewById(R.id.sw_select_apps);
            }
        }
        // Reached only when no item carries the package name.
        throw new AssertionError(packageName + " not listed");
    }

    @Test
    public void aSwitchFreezesTheAppThroughTheRootMode() throws InterruptedException {
        // The root device is started before the screen opens, so the switch toggled below has it
        // to act on.
        RootDevice.start(app);
        open();
        assertFalse(row("com.example.two").isChecked());
        assertTrue(row("com.example.one").isChecked());

        row("com.example.one").setChecked(false);
        // The freeze leaves DISABLED_USER, which tells it apart from the plain DISABLED state set
        // in setUp.
        FreezingTest.waitFor(() -> device.getApplicationEnabledSetting("com.example.one")
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        assertFalse(row("com.example.one").isChecked());
    }

    @Test
    public void withNoModeTheSwitchGoesBackToTheAppsState() throws InterruptedException {
        // Replaces the fast mode from setUp and re-inits the controller so it picks the new mode
        // up.
        ModeManager.setMode(app, "no", false);
        FreezeController.init(app);
        open();
        row("com.example.two").setChecked(true);
        // The test turns the switch on, then polls until it turns itself off again, while the app
        // stays DISABLED.
        FreezingTest.waitFor(() -> !row("com.example.two").isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, device.getApplicationEnabledSetting("com.example.two"));
    }
}
