/*
 * Tests AutoDisableManager, which keeps the set of opened apps to freeze again and reads its
 * settings through PrefUtils. sp_autodisable_condition picks the trigger broadcast and the
 * notification text, and two exception flags keep the foreground app, or every app while charging.
 * The tests change the preferences between calls on one manager, so the manager reads them on each
 * call rather than once.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import weltania.stopapp.service.AutoDisableService;

/**
 * The apps opened through this app are listed for AutoDisableService, which freezes them again on
 * the trigger the user chose, except the ones the rules keep.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDisableManagerTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AutoDisableManager manager = new AutoDisableManager();

    /**
     * Writes the trigger setting that getConditionAction, getConditionText and addApp read.
     */
    public void condition(String condition) {
        PrefUtils.put(app, "sp_autodisable_condition", condition);
    }

    @Test
    public void anOpenedAppIsListedAndStartsTheServiceWhoseHiddenStringsStopIt() {
        condition(AutoDisableManager.AUTO_DISABLE_ON_LOCK_SCREEN);
        // Under the lock-screen condition, adding with true both lists the app and starts
        // AutoDisableService.
        manager.addApp("com.example.one", true);
        assertEquals(Collections.singleton("com.example.one"), manager.getApps());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoDisableService.class.getName(), started.getComponent().getClassName());
        // its static block decodes hidden strings
        HiddenStrings.assertStopsThere(() -> Robolectric.buildService(AutoDisableService.class, started).create());
    }

    @Test
    public void eachConditionHasItsTriggerAndCloseListsAndStartsNothing() {
        condition(AutoDisableManager.AUTO_DISABLE_ON_LOCK_SCREEN);
        // Lock screen maps to ACTION_SCREEN_OFF and the home button to
        // ACTION_CLOSE_SYSTEM_DIALOGS, each with its own notification text.
        assertEquals(Intent.ACTION_SCREEN_OFF, manager.getConditionAction());
        assertEquals(app.getString(R.string.notification_lock_screen), manager.getConditionText());
        condition(AutoDisableManager.AUTO_DISABLE_ON_CLICK_HOME_BUTTON);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, manager.getConditionAction());
        assertEquals(app.getString(R.string.notification_return_to_home), manager.getConditionText());
        // Neither this call nor the one under CLOSE starts a service, as the null from
        // getNextStartedService below shows.
        manager.addApp("com.example.one", false);

        condition(AutoDisableManager.CLOSE);
        assertNull(manager.getConditionAction());
        manager.addApp("com.example.two", true);
        assertNull(shadowOf(app).getNextStartedService());
        manager.removeApp("com.example.one", true);
        // The set is empty once com.example.one is removed, so com.example.two was never listed
        // under CLOSE.
        assertTrue(manager.getApps().isEmpty());
    }

    @Test
    public void theForegroundAppAndEverythingWhileChargingAreKept() {
        HashSet<String> apps = new HashSet<>(Arrays.asList("com.example.one", "com.example.two"));
        // With the foreground exception on, com.example.one, resumed a second ago, is kept and
        // only com.example.two is left to freeze.
        PrefUtils.put(app, "sp_autodisable_exception_infore", true);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.one",
                System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        assertEquals(Collections.singleton("com.example.two"), manager.filterApps(apps));

        PrefUtils.put(app, "sp_autodisable_exception_charging", true);
        // A sticky charging status keeps every app, so filterApps returns an empty set.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(manager.filterApps(apps).isEmpty());
        // A full battery does not count as charging, so only the foreground rule applies:
        // com.example.one is kept and com.example.two is frozen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertFalse(manager.shouldDisable("com.example.one"));
        assertTrue(manager.shouldDisable("com.example.two"));
    }
}
