/*
 * Tests the app picker AppListActivity through its all-apps tab. Taps toggle apps in and out of
 * the store, and pick mode returns the tapped app as a result without storing it. The hide menu
 * item adds and removes apps that have no launcher activity, also after a sort. The static helpers
 * install packages, wait for a tab to load and lay it out, tap a row by package, and drain the
 * main looper; they are public and static so other tests can reuse them.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.FreezingTest;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.fragment.AppListTabFragment;

/**
 * Adding apps: the tabs of the device's apps, where a tap adds an app to the store (or, in pick
 * mode, hands it back to the caller).
 */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @After
    public void emptyTheStore() {
        // the store is kept in a static of BaseApplication, so it outlives the test
        BaseApplication.getAppDatabase().deleteAll();
    }

    /**
     * An installed app; one without a launcher activity, as these are, counts as hidden.
     */
    public static void install(String packageName, String label, boolean system) {
        // FLAG_INSTALLED is always set and FLAG_SYSTEM only for system apps; the hide tests use a
        // system app so the all tab keeps its full list.
        StartApp.install(packageName, label, ApplicationInfo.FLAG_INSTALLED
                | (system ? ApplicationInfo.FLAG_SYSTEM : 0));
    }

    /**
     * The tab's fragment (0 disabled apps, 1 all apps) once its apps are loaded and laid out.
     */
    public static AppListTabFragment tab(AppListActivity activity, int position) throws InterruptedException {
        // Relies on the fragment manager listing the tab fragments in tab order.
        AppListTabFragment tab = (AppListTabFragment) activity.getSupportFragmentManager().getFragments().get(position);
        // the apps are read off the main thread
        FreezingTest.waitFor(() -> !tab.getAdapter().getItems().isEmpty());
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // A fixed 1080 by 1920 layout gives the RecyclerView a real size so it binds view holders;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return tab;
    }

    public static void tap(AppListTabFragment tab, String packageName) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // A bare AppInfo with only the package set matches only if AppInfo equality goes by
        // package name; an unlisted app gives -1, a null view holder and a NullPointerException on
        // the click.
        int position = tab.getAdapter().getItems().indexOf(app(packageName));
        // Only rows inside the 1920-pixel window laid out by tab have view holders; rows further
        // down are null here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Runs what waits for the main thread to idle (a queue without messages doesn't, here).
     */
    public static void idle() {
        // The empty post gives the looper one message, which is what makes the idle call below do
        // its work.
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Used only as a lookup key for indexOf, so nothing but the package name is set.
     */
    public static AppInfo app(String packageName) {
        AppInfo app = new AppInfo();
        app.setAppPackageName(packageName);
        return app;
    }

    /**
     * Keeps list order, so a test can compare the order of apps as a string.
     */
    public static List<String> packages(List<AppInfo> apps) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : apps) packages.add(app.getAppPackageName());
        return packages;
    }

    @Test
    public void tappedAppsJoinTheStore() throws InterruptedException {
        install("com.example.one", "One", false);
        install("com.example.two", "Two", false);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Position 1 is the all-apps tab.
        AppListTabFragment all = tab(activity, 1);

        tap(all, "com.example.one");
        tap(all, "com.example.two");
        List<String> stored = packages(BaseApplication.getAppDatabase().findAll());
        assertTrue(stored.toString(), stored.contains("com.example.one"));
        assertTrue(stored.toString(), stored.contains("com.example.two"));
        // checkedApps tracks ticked rows by package name, separately from the store.
        assertTrue(all.getAdapter().checkedApps.contains("com.example.one"));

        // a second tap takes the app out again
        tap(all, "com.example.one");
        assertFalse(packages(BaseApplication.getAppDatabase().findAll()).contains("com.example.one"));
        // Outside pick mode a tap never finishes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickModeHandsTheTappedAppBackAndLeavesTheStore() throws InterruptedException {
        install("com.example.one", "One", false);
        // extra_get_app switches the screen to pick mode.
        Intent pick = new Intent(app, AppListActivity.class).putExtra("extra_get_app", true);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, pick).setup().get();

        tap(tab(activity, 1), "com.example.one");
        assertTrue(activity.isFinishing());
        // The result uses RESULT_FIRST_USER and carries the package, the label and the icon bytes
        // under the keys read below.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("com.example.one", result.getStringExtra("extra_package_name"));
        assertEquals("One", result.getStringExtra("extra_app_name"));
        assertNotNull(result.getByteArrayExtra("extra_app_icon"));
        // In pick mode the tapped app is never written to the store.
        assertFalse(packages(BaseApplication.getAppDatabase().findAll()).contains("com.example.one"));
    }

    @Test
    public void hideOptionPutsAppsWithoutALauncherBackAndTakesThemOut() throws InterruptedException {
        // the all tab keeps its full list when its first app is a system app
        install("com.example.aaa", "Aaa", true);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AppListTabFragment all = tab(activity, 1);
        // apps without a launcher activity are left out at first; this app has one
        assertEquals("[" + app.getPackageName() + "]", packages(all.getAdapter().getItems()).toString());

        RoboMenuItem hide = new RoboMenuItem(R.id.menu_hide_app);
        // The first selection ticks the item and brings in the apps without a launcher; the second
        // unticks it and drops them again.
        all.onOptionsItemSelected(hide);
        idle();
        assertTrue(hide.isChecked());
        assertEquals("[com.example.aaa, " + app.getPackageName() + "]",
                packages(all.getAdapter().getItems()).toString());

        all.onOptionsItemSelected(hide);
        idle();
        assertEquals("[" + app.getPackageName() + "]", packages(all.getAdapter().getItems()).toString());
    }

    @Test
    public void hideOptionTakesOutTheHiddenAppsAfterASort() throws InterruptedException {
        install("com.example.aaa", "Aaa", true);
        install("com.example.zzz", "Zzz", false);
        // Gives com.example.zzz a later update time than the other packages, so it becomes the
        // first row once the list is sorted by update time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.zzz").lastUpdateTime = 1;
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AppListTabFragment all = tab(activity, 1);
        RoboMenuItem hide = new RoboMenuItem(R.id.menu_hide_app);
        all.onOptionsItemSelected(hide);
        idle();
        all.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shorting_by_updatetime));
        idle();
        assertEquals("com.example.zzz", all.getAdapter().getItems().get(0).getAppPackageName());

        // Turning hide off after the sort must still drop both hidden apps from the re-ordered
        // list, leaving only this app.
        all.onOptionsItemSelected(hide);
        idle();
        assertEquals("[" + app.getPackageName() + "]", packages(all.getAdapter().getItems()).toString());
    }
}
