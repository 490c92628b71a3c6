/*
 * Tests starting from MainActivity. With nothing chosen it finishes and starts IntroActivity,
 * whose view tree shows the mode-selection and shell-permission texts. With fast mode, a
 * controller and two stored apps, it fills its grid adapter from the store off the main thread and
 * greys out the frozen app's icon. Each setup runs inside HiddenStrings.assertStopsThere, and the
 * assertions come after it.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltania.stopapp.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * The app's start from its launcher activity: the first-run screen on a fresh install, the home
 * grid of the chosen apps once a mode is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallShowsTheFirstRunScreen() {
        // Nothing is seeded here, so MainActivity sees a fresh install.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // the menu's licence check decodes hidden strings
        HiddenStrings.assertStopsThere(main::setup);
        assertTrue(main.get().isFinishing());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // On failure the collected texts are printed, so a missing string can be seen beside the
        // ones found.
        List<String> texts = StartApp.texts(intro.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.app_ops_selection)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.help_permission_shell)));
    }

    @Test
    public void chosenAppsShowInTheGridWithTheirFrozenState() throws InterruptedException {
        // The mode and controller are set before the apps are installed and stored, and before the
        // activity starts.
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // Only com.example.two is disabled, in the package manager and, just below, in the store.
        app.getPackageManager().setApplicationEnabledSetting("com.example.two",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", false));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        HiddenStrings.assertStopsThere(main::setup);
        RecyclerView grid = main.get().findViewById(R.id.app_list_recycler);
        AppAdapter adapter = (AppAdapter) grid.getAdapter();
        // the store is read off the main thread
        FreezingTest.waitFor(() -> !adapter.getItems().isEmpty());
        List<AppInfo> shown = adapter.getItems();
        assertEquals(2, shown.size());
        // Newest first, as in AppInfoDaoTest: position 0 is the frozen com.example.two and
        // position 1 the enabled com.example.one.
        assertTrue(shown.get(1).enable());
        assertFalse(shown.get(0).enable());
        // A 1080 by 1920 measure and layout make the grid create its view holders; without it
        // findViewHolderForAdapterPosition has none to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // a frozen app's icon is greyed out
        assertNotNull(((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon)).getColorFilter());
        // The enabled app's icon has no color filter.
        assertNull(((ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.app_icon)).getColorFilter());
    }
}
