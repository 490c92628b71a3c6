/*
 * Replays a launch of com.example.one through this app, feeds the accessibility service
 * window-change and key events by hand, and checks whether the app ends up frozen. setUp must run
 * first: it sets the root "fast" mode, installs and stores the app, registers a home activity and
 * records the launched app, all before the service is created and connected.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.LongSupplier;

import weltania.stopapp.AppInfoDaoTest;
import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.RootDevice;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;

/**
 * The older auto-freeze: the app launched through this app is frozen when the user leaves it with
 * Back, or a while after the home screen shows, through the root mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final PackageManager device = app.getPackageManager();
    public MyAccessibilityService service;

    @Before
    public void launchAnAppThroughThisApp() {
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        RootDevice.start(app);
        StartApp.install("com.example.one", "One");
        BaseApplication.getAppDatabase().insert(AppInfoDaoTest.app("com.example.one", true));
        // An activity with the MAIN, HOME and DEFAULT filter lets a home-intent query resolve to
        // com.example.home, the package the tests bring to the front as the home screen.
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(device).addActivityIfNotPresent(home);
        shadowOf(device).addIntentFilterForActivity(home, filter);
        PrefUtils.put(app, app.getString(R.string.SP_LAUNCH_APP), "com.example.one");
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // create() runs only onCreate; onServiceConnected, which the platform calls on binding,
        // has to be called here.
        service.onServiceConnected();
    }

    public void windowOf(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    public void leaveWithBack() {
        windowOf("com.example.one");
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        windowOf("com.example.home");
    }

    /**
     * Sleeps half a second of real time, then runs what the main looper has queued; it comes
     * before checks that nothing was frozen, so pending work is not missed.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void assertFrozen() throws InterruptedException {
        // Waits until the preference "sp_launch_app" reads as an empty string, then checks both
        // the freezing helper's view and the package's enabled setting.
        FreezingTest.waitFor(() -> "".equals(PrefUtils.get(app, "sp_launch_app", null)));
        assertTrue(FreezingTest.frozen("com.example.one"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, device.getApplicationEnabledSetting("com.example.one"));
    }

    @Test
    public void leavingTheLaunchedAppWithBackFreezesIt() throws InterruptedException {
        PrefUtils.put(app, app.getString(R.string.SP_AUTO_DISABLE_APPS), "666");
        leaveWithBack();
        assertFrozen();
    }

    @Test
    public void theBatteryReceiverIsRegisteredOnceAndGoesWithTheService() {
        // Counts registered receivers whose class is nested in MyAccessibilityService, which is
        // the battery receiver this test follows.
        LongSupplier batteryReceivers = () -> shadowOf(app).getRegisteredReceivers().stream().filter(wrapper ->
                wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == MyAccessibilityService.class).count();
        leaveWithBack();
        leaveWithBack();
        // Two full leaves still give one registration, so repeating the path does not register the
        // receiver again.
        assertEquals(1, batteryReceivers.getAsLong());
        service.onUnbind(new Intent());
        assertEquals(0, batteryReceivers.getAsLong());
    }

    @Test
    public void inTheAccessibilityModeItOpensTheAppsSettingsPageToFreezeIt() throws InterruptedException {
        ModeManager.setMode(app, "accessibility", false);
        // The controller is initialised again after the mode changes from setUp's "fast" to
        // "accessibility".
        FreezeController.init(app);
        PrefUtils.put(app, app.getString(R.string.SP_AUTO_DISABLE_APPS), "666");
        leaveWithBack();
        FreezingTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // Instead of disabling the app itself, this mode opens the system details page for the
        // package.
        assertEquals("package:com.example.one", page.getDataString());
    }

    @Test
    public void theCountdownFromHomeFreezesItUnlessTheUserComesBack() throws InterruptedException {
        PrefUtils.put(app, app.getString(R.string.SP_AUTO_DISABLE_APPS), "30");
        windowOf("com.example.one");
        windowOf("com.example.home");
        windowOf("com.example.one");
        // The app came back before time ran out, so advancing the main looper 31 seconds, one past
        // the "30" setting, must freeze nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertFalse(FreezingTest.frozen("com.example.one"));

        windowOf("com.example.home");
        // Home shows again with no return, and the same 31 seconds now end in the frozen state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFrozen();
    }

    @Test
    public void offWithANotificationOrWhileChargingNothingIsFrozen() throws InterruptedException {
        // This first leave runs before SP_AUTO_DISABLE_APPS has any value.
        leaveWithBack();
        // Lists NotificationCollectorService as an enabled notification listener, then marks
        // com.example.one in "noti_app" as holding a notification; the second leave happens in
        // that state.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCollectorService.class).flattenToString());
        PrefUtils.put(app, app.getString(R.string.SP_AUTO_DISABLE_APPS), "666");
        app.getSharedPreferences("noti_app", 0).edit().putBoolean("com.example.one", true).apply();
        leaveWithBack();
        // The notification record is cleared and the not-while-charging preference is set, so only
        // charging can keep the third leave from freezing.
        app.getSharedPreferences("noti_app", 0).edit().clear().apply();
        PrefUtils.put(app, app.getString(R.string.SP_changing_not_do), true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling delivers the sticky battery broadcast, with a charging status, to the registered
        // receiver before the last leave.
        shadowOf(Looper.getMainLooper()).idle();
        leaveWithBack();
        settle();
        assertFalse(FreezingTest.frozen("com.example.one"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, device.getApplicationEnabledSetting("com.example.one"));
    }
}
