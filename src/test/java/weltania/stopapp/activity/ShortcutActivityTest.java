package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import weltania.stopapp.FreezingTest;
import weltania.stopapp.HomeGridTest;
import weltania.stopapp.R;

/**
 * A launcher shortcut for an app the user picks: a tap on it runs the app through the app's own
 * action URI, which unfreezes it first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Test
    public void shortcutForThePickedAppRunsItThroughItsActionUri() throws InterruptedException {
        // The app must be installed before the list is built, or the tab has nothing to tap.
        AppListActivityTest.install("com.example.one", "One", false);
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // it waits for the pick
        assertFalse(shortcut.isFinishing());
        // Robolectric only records the started pick and doesn't run it, so the test reads it off
        // the shadow and builds the list itself.
        ShadowActivity.IntentForResult pick = shadowOf(shortcut).getNextStartedActivityForResult();
        assertEquals(233, pick.requestCode);

        // The list is built from the very intent the shortcut screen sent, so it sees the same
        // extras.
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, pick.intent).setup().get();
        AppListActivityTest.tap(AppListActivityTest.tab(list, 1), "com.example.one");
        // Whatever code and intent the list set are forwarded unchanged, so a change in the list's
        // result format breaks this test too.
        shadowOf(shortcut).receiveResult(pick.intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());

        assertTrue(shortcut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals("One", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Only the icon's presence is checked, not its content.
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("weltania.stopapp://action/run_app/com.example.one?user=0", open.getDataString());
        // The class is resolved through the package manager, which checks that the manifest routes
        // this URI to ActionStartActivity.
        assertEquals("weltania.stopapp.activity.ActionStartActivity", open.resolveActivity(
                RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
    }

    @Test
    public void aShortcutPinnedFromTheGridRunsTheAppThroughItsActionUri() throws Exception {
        HomeGridTest home = new HomeGridTest();
        home.openTheGridOfTwoApps();
        // Runs main-looper tasks posted up to one second ahead, so the grid has settled before a
        // cell is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first cell is com.example.two, which has a launcher activity
        home.tap(0, true);
        home.grid.presenter.onButtonClick(R.id.sheet_feature_add);
        // The popup may appear only after the click's work has run, so the test polls for it
        // instead of reading it at once.
        FreezingTest.waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with item 0, the entry that, as the next line shows,
        // pins a shortcut.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // get(0) relies on this being the only pinned shortcut in the test's fresh environment.
        ShortcutInfo pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0);

        // The pinned shortcut's own intent, unchanged, is what a launcher would send on a tap.
        ShortcutActivity tapped = Robolectric.buildActivity(ShortcutActivity.class, pinned.getIntent()).setup().get();
        Uri run = shadowOf(tapped).getNextStartedActivity().getData();
        assertEquals("/run_app/com.example.two", run.getPath());
        // The launch_intent query parameter holds the app's launcher intent as an intent: URI.
        // Parsing it back gives component com.example.two/.Main, which is the short form with the
        // package prefix removed.
        assertEquals("com.example.two/.Main", Intent.parseUri(run.getQueryParameter("launch_intent"),
                Intent.URI_INTENT_SCHEME).getComponent().flattenToShortString());
    }

    @Test
    public void aShortcutOfAnAppWithoutLauncherEntryRunsItThroughItsActionUri() {
        // Only the package extra is given and there is no launcher entry, so the expected URI has
        // no launch_intent parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("extra_package_name", "com.example.one");
        ShortcutActivity tapped = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        assertEquals("weltania.stopapp://action/run_app/com.example.one?user=0",
                shadowOf(tapped).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelledPickMakesNoShortcut() {
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(shortcut).getNextStartedActivityForResult();
        // A cancel comes with a null intent, and the screen must handle that.
        shadowOf(shortcut).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(shortcut.isFinishing());
        // The cancel is passed on as the screen's own result, so the launcher gets no shortcut.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shortcut).getResultCode());
    }
}
