/*
 * Tests the grid's taps, selection sheet, search, app lock, package listener and drag selection on
 * a MainActivity whose setup is expected to stop in StringDecoder. The setup resets the database
 * and picks the fast mode. It publishes the root daemon, installs two packages and gives
 * com.example.two a launcher activity, leaving that app frozen both on the device and in its row.
 * It then waits for both apps in the adapter and lays the RecyclerView out at 1080 by 1920, so
 * view holders exist for positions 0 and 1. The helpers tap, find and drag act on those laid-out
 * item views.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;

/**
 * The home grid's own actions: a tap, the selection sheet and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final PackageManager device = app.getPackageManager();
    public AppListFragment grid;
    public ActivityController<MainActivity> main;

    @Before
    public void openTheGridOfTwoApps() throws InterruptedException {
        // Cleared so that getAppDatabase hands out a fresh database and rows left by an earlier
        // test don't reach the grid.
        BaseApplication.appDatabase = null;
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        RootDevice.start(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // com.example.two gets a MAIN/LAUNCHER activity, so a tap on it has something to start.
        ComponentName launcher = new ComponentName("com.example.two", "com.example.two.Main");
        shadowOf(device).addActivityIfNotPresent(launcher);
        shadowOf(device).addIntentFilterForActivity(launcher, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        // Frozen on the device as well as in its row (false below), so both records agree before
        // any test runs.
        device.setApplicationEnabledSetting("com.example.two", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", false));
        main = Robolectric.buildActivity(MainActivity.class);
        HiddenStrings.assertStopsThere(main::setup);
        grid = main.get().mainFragment;
        FreezingTest.waitFor(() -> grid.adapter.getItems().size() == 2);
        RecyclerView list = grid.recyclerView;
        // Measuring with 0, 0 (unspecified) and laying out at a fixed phone size makes the
        // RecyclerView bind its item views; before that, findViewHolderForAdapterPosition has
        // nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    public static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    public static <T> T find(android.view.View view, Class<T> type) {
        // Depth first, the view itself before its children; the first match in child order wins,
        // and null means none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition fails at once for a view that is not a ViewGroup, so leaves are only
        // checked against type.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void tap(int position, boolean longPress) {
        // Throws NullPointerException when position has no bound view holder, as before layout.
        android.view.View item = grid.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
    }

    @Test
    public void aTapUnfreezesAndStartsTheApp() throws InterruptedException {
        // Position 0 is com.example.two, as the asserts show; a plain tap on it unfreezes it and
        // starts its launcher activity.
        tap(0, false);
        // once unfrozen and started, the launcher shortcut's setting is a hidden string,
        // and the job stops there
        LinkageError stop = null;
        // Idles up to 800 times, 25 ms apart, catching the LinkageError the stop arrives as;
        // FreezingTest.waitFor can't be used here, since the idle would throw out of it.
        for (int i = 0; i < 800 && stop == null; i++) {
            Thread.sleep(25);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (LinkageError e) {
                stop = e;
            }
        }
        assertTrue(String.valueOf(stop), stop != null && HiddenStrings.isTheDecoders(stop));
        // After the stop, the row and the device both show the app unfrozen, and its launcher
        // intent was started.
        FreezingTest.waitFor(() -> !FreezingTest.frozen("com.example.two"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, device.getApplicationEnabledSetting("com.example.two"));
        assertEquals("com.example.two", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theSheetRemovesAppsWithAndWithoutUnfreezing() throws InterruptedException {
        // what the grid's load left posted runs first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press at position 1, com.example.one, opens the selection sheet with that app
        // selected.
        tap(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, grid.getSheetState());
        // Uninstall asks for confirmation; the positive button is pressed with the dialog's
        // checkbox left unticked, so only the row is removed.
        grid.presenter.onButtonClick(R.id.sheet_feature_uninstall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BaseApplication.getAppDatabase().findAppInfo("com.example.one"));
        assertEquals(1, grid.adapter.getItems().size());

        // The remaining app, com.example.two, now sits at position 0 and is still frozen.
        tap(0, true);
        grid.presenter.onButtonClick(R.id.sheet_feature_uninstall);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first CheckBox is the unfreeze option; ticking it makes the removal also
        // enable the app on the device.
        CheckBox unfreeze = find(dialog.getWindow().getDecorView(), CheckBox.class);
        unfreeze.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlike the first removal, this one finishes asynchronously, so it is waited for.
        FreezingTest.waitFor(() -> grid.adapter.getItems().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, device.getApplicationEnabledSetting("com.example.two"));
        assertNull(BaseApplication.getAppDatabase().findAppInfo("com.example.two"));
    }

    @Test
    public void theSearchNarrowsTheGridAsTheUserTypes() throws InterruptedException {
        // the listener that the menu's search view gets (the menu itself stops at the hidden strings)
        SearchView.OnQueryTextListener search = grid.getSearchListener();
        // Each keystroke sends a change, as typing would; only the last query, "two", must show in
        // the adapter, leaving one app.
        for (String typed : new String[]{"t", "tw", "two"}) {
            search.onQueryTextChange(typed);
        }
        FreezingTest.waitFor(() -> grid.adapter.getItems().size() == 1);
        // A query that matches neither app empties the grid.
        search.onQueryTextChange("nothing like it");
        FreezingTest.waitFor(() -> grid.adapter.getItems().isEmpty());
    }

    @Test
    public void theLockLetsTheGridLoadOnlyWhenPassed() throws InterruptedException {
        // With the lock preference on and the keyguard secure, the grid stays empty until the
        // biometric prompt succeeds.
        PrefUtils.put(app, "sp_use_application_lock", true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ActivityController<MainActivity> passed = Robolectric.buildActivity(MainActivity.class);
        HiddenStrings.assertStopsThere(passed::setup);
        // Checked straight after setup: nothing has loaded before authentication.
        assertTrue(passed.get().mainFragment.adapter.getItems().isEmpty());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        FreezingTest.waitFor(() -> passed.get().mainFragment.adapter.getItems().size() == 2);

        // A second activity: cancelling its prompt finishes the activity instead of loading the
        // grid.
        ActivityController<MainActivity> cancelled = Robolectric.buildActivity(MainActivity.class);
        HiddenStrings.assertStopsThere(cancelled::setup);
        ShadowBiometricPrompt.cancelCurrentSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.get().isFinishing());
    }

    @Test
    public void leavingTheGridDropsItsPackageListener() {
        LauncherPackageMonitor monitor = ((HomeGridPresenter) grid.presenter).packageMonitor;
        // Opening the grid registers exactly one listener on the presenter's
        // LauncherPackageMonitor; destroying the activity must remove it again.
        assertEquals(1, monitor.listeners.size());
        main.destroy();
        assertTrue(monitor.listeners.isEmpty());
    }

    public void drag(android.view.View over) {
        // Aims at the centre of the target view, in the RecyclerView's coordinates.
        float x = over.getX() + over.getWidth() / 2f, y = over.getY() + over.getHeight() / 2f;
        // Sends two ACTION_MOVE events at that point and no ACTION_DOWN; they extend the drag that
        // the test's long press began.
        for (int i = 0; i < 2; i++) {
            grid.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
    }

    @Test
    public void aDragSelectsTheRangeItCovers() {
        android.view.View first = grid.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        android.view.View second = grid.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        // A long press at position 0 starts the selection, and a drag over position 1 adds it.
        // Dragging back over position 0 shrinks the range to the one app the press began on,
        // com.example.two.
        tap(0, true);
        drag(second);
        assertEquals(2, grid.presenter.getSelected().size());
        drag(first);
        assertEquals(1, grid.presenter.getSelected().size());
        assertEquals("com.example.two", grid.presenter.getSelected().get(0).getAppPackageName());
    }
}
