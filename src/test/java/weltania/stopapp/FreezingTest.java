/*
 * Drives freezing end to end in Robolectric. Each test sets a work mode through ModeManager and
 * FreezeController.init, installs two packages and stores rows for them in the app database. It
 * then freezes or unfreezes them through the grid's presenter or through AppBatchToggler directly.
 * Results are read in two places: the row's enable flag, and the PackageManager's enabled setting,
 * which RootDevice.start routes the daemon's calls to. Results arrive asynchronously, so waitFor
 * polls while idling the main looper until a condition holds.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.catchingnow.icebox.sdk_client.IceBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Freezing from the home grid through the root mode: the grid's presenter hands the apps to
 * AppBatchToggler, the mode's task and the root daemon, and the device's PackageManager agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezingTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final PackageManager device = app.getPackageManager();

    @Before
    public void chooseRootModeAndTwoApps() {
        // "fast" is the root mode the method name speaks of; FreezeController.init follows setMode
        // so the controller picks up the mode, as at the switch to "no" below.
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        // The second argument is the row's enabled flag, and both rows start enabled; the grid is
        // opened only once exactly these two are listed.
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.two", true));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times, 25 ms apart (about 20 seconds in all), idling the main looper
        // each round so posted callbacks and UI updates run.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    public static boolean frozen(String packageName) {
        // A package counts as frozen when its row is not enabled; a package with no row throws
        // NullPointerException here.
        return !BaseApplication.getAppDatabase().findAppInfo(packageName).enable();
    }

    public HomeGridPresenter openGrid() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // the menu's licence check decodes hidden strings
        HiddenStrings.assertStopsThere(main::setup);
        // The stop during setup comes late enough that the fragment and its presenter already
        // exist.
        HomeGridPresenter presenter = (HomeGridPresenter) main.get().mainFragment.presenter;
        // The list loads asynchronously, so the grid is used only once both apps appear.
        waitFor(() -> presenter.getAppList().size() == 2);
        return presenter;
    }

    @Test
    public void theGridFreezesBothAppsAndUnfreezesOne() throws InterruptedException {
        // Without this, no daemon or package service answers, as
        // withoutRootTheGridShowsTheMissingPermission shows.
        RootDevice.start(app);
        HomeGridPresenter presenter = openGrid();

        // The floating button freezes the whole grid: both packages end DISABLED_USER on the
        // device and frozen in their rows.
        presenter.onButtonClick(R.id.main_fab);
        waitFor(() -> frozen("com.example.one") && frozen("com.example.two"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, device.getApplicationEnabledSetting("com.example.one"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, device.getApplicationEnabledSetting("com.example.two"));
        // The presenter's own list is refreshed as well, not just the database.
        assertFalse(presenter.getAppList().get(0).enable());

        // After freezing, position 0 is com.example.two, as the asserts below show; selecting it
        // and pressing the sheet's enable action unfreezes only that app.
        presenter.setSelected(presenter.getAppList().get(0), true);
        presenter.onButtonClick(R.id.sheet_feature_enable);
        waitFor(() -> !frozen("com.example.two"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, device.getApplicationEnabledSetting("com.example.two"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, device.getApplicationEnabledSetting("com.example.one"));
        assertTrue(presenter.getAppList().get(0).enable());
    }

    @Test
    public void anAppAlreadyInItsStateAndThisAppItselfAreLeftAlone() throws InterruptedException {
        RootDevice.start(app);
        // Installs this app's own package so that it can be offered to the toggler as an enabled
        // app to freeze.
        StartApp.install(app.getPackageName(), "Stopapp");
        List<String> toggled = new ArrayList<>();
        boolean[] done = new boolean[1];
        // com.example.one's row is already not enabled, and true asks for freezing, so that app is
        // already in the asked state.
        new AppBatchToggler().toggle(Arrays.asList(AppInfoDaoTest.app("com.example.one", false),
                AppInfoDaoTest.app(app.getPackageName(), true)), true, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
                toggled.add(info.getAppPackageName());
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // The already-frozen app is still reported through onAppToggled, while this app's own
        // package is not reported at all.
        assertEquals(Collections.singletonList("com.example.one"), toggled);
        // DEFAULT on both means no enabled setting was written to the device for either package.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting("com.example.one"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting(app.getPackageName()));
    }

    @Test
    public void aCancelledRunOrNoModeFreezesNothing() throws InterruptedException {
        RootDevice.start(app);
        AppBatchToggler toggler = new AppBatchToggler();
        boolean[] cancelled = new boolean[1];
        // Cancelling from onStart, before any app is handled, must end in onCancelled with the app
        // still unfrozen.
        toggler.toggle("com.example.one", true, new BatchToggleCallback() {
            @Override
            public void onStart() {
                toggler.cancel();
            }

            @Override
            public void onCancelled() {
                cancelled[0] = true;
            }
        });
        waitFor(() -> cancelled[0]);
        assertFalse(frozen("com.example.one"));

        ModeManager.setMode(app, "no", false);
        FreezeController.init(app);
        List<FailReason> errors = new ArrayList<>();
        toggler.toggle("com.example.one", true, new BatchToggleCallback() {
            @Override
            public void onError(ErrorResult error) {
                errors.add(error.getReason());
            }
        });
        // Checked as soon as toggle returns, with no waitFor, so the missing mode is reported
        // synchronously.
        assertEquals(Collections.singletonList(FailReason.NOT_SET_WORK_MODE), errors);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting("com.example.one"));
    }

    @Test
    public void iceBoxAsDeviceOwnerIsReportedAndNothingIsFrozen() throws InterruptedException {
        RootDevice.start(app);
        StartApp.install(IceBox.PACKAGE_NAME, "Ice Box");
        // Ice Box is installed, its SDK permission is granted and it is made device owner, so the
        // icebox mode has everything it uses in place.
        shadowOf(app).grantPermissions(IceBox.SDK_PERMISSION);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(IceBox.PACKAGE_NAME, IceBox.PACKAGE_NAME + ".Admin"));
        ModeManager.setMode(app, "icebox", false);
        FreezeController.init(app);
        List<FailReason> errors = new ArrayList<>();
        new AppBatchToggler().toggle("com.example.one", true, new BatchToggleCallback() {
            @Override
            public void onError(ErrorResult error) {
                errors.add(error.getReason());
            }
        });
        waitFor(() -> !errors.isEmpty());
        // Even so the toggle reports UNKNOWN_REASON, and the device setting stays DEFAULT.
        assertEquals(Collections.singletonList(FailReason.UNKNOWN_REASON), errors);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting("com.example.one"));
    }

    @Test
    public void withoutRootTheGridShowsTheMissingPermission() throws InterruptedException {
        // No RootDevice.start here, so no daemon is published and no package service answers.
        HomeGridPresenter presenter = openGrid();
        presenter.onButtonClick(R.id.main_fab);
        String message = app.getString(R.string.toast_missing_permission);
        // The message is looked for in the activity window's view tree, walked by StartApp.texts.
        View screen = presenter.fragment.getActivity().getWindow().getDecorView();
        waitFor(() -> StartApp.texts(screen).contains(message));
        assertFalse(frozen("com.example.one"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting("com.example.one"));
    }
}
