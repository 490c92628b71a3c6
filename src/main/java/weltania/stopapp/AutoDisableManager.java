/*
 * Stores a list of packages to disable automatically and starts or stops AutoDisableService
 * according to a condition the user picks. getCondition reads that condition from the default
 * shared preferences on every call. The default, CLOSE, makes addApp and startAutoDisableService
 * do nothing. The package list is kept in a private preferences file under one string-set key,
 * which addApp and removeApp rewrite from a copy and can follow with a service restart.
 * shouldDisable and filterApps decide, per package, whether a listed app should really be disabled
 * now, based on notification flags, the foreground app and the charging state.
 */
package weltania.stopapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.service.AutoDisableService;

/**
 * Manages the apps that are disabled automatically and the service doing it.
 */
public class AutoDisableManager {

    /**
     * Values stored under sp_autodisable_condition; CLOSE is also what getCondition returns when
     * nothing is stored.
     */
    public static final String AUTO_DISABLE_ON_LOCK_SCREEN = "AUTO_DISABLE_ON_LOCK_SCREEN";
    public static final String AUTO_DISABLE_ON_CLICK_HOME_BUTTON = "AUTO_DISABLE_ON_CLICK_HOME_BUTTON";
    public static final String CLOSE = "CLOSE";

    /**
     * Private "auto_disable" file that holds the package list under the key
     * sp_auto_disable_app_list.
     */
    public final SharedPreferences prefs;

    public AutoDisableManager() {
        prefs = BaseApplication.getInstance().getSharedPreferences("auto_disable", Context.MODE_PRIVATE);
    }

    /**
     * Gives a localized label for the current condition, or null for CLOSE or any other stored
     * value.
     */
    public String getConditionText() {
        switch (getCondition()) {
            case AUTO_DISABLE_ON_LOCK_SCREEN:
                return BaseApplication.getInstance().getString(R.string.notification_lock_screen);
            case AUTO_DISABLE_ON_CLICK_HOME_BUTTON:
                return BaseApplication.getInstance().getString(R.string.notification_return_to_home);
            default:
                return null;
        }
    }

    /**
     * start auto disable app service
     */
    public final void startAutoDisableService() {
        // Under CLOSE nothing is started, so callers can call this without checking the condition
        // first.
        if (getCondition().equals(CLOSE)) return;

        Intent intent = new Intent(BaseApplication.getInstance(), AutoDisableService.class);
        // From API 26 a service started this way must be a foreground service, so the service
        // itself has to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseApplication.getInstance().startForegroundService(intent);
        } else {
            BaseApplication.getInstance().startService(intent);
        }
    }

    /**
     * Ignored while the condition is CLOSE. Adding a package that is already listed leaves the set
     * unchanged, but the set is still written back and the service is still restarted if asked.
     */
    public void addApp(String packageName, boolean restartService) {
        if (getCondition().equals(CLOSE)) return;

        // A set returned by getStringSet must not be changed in place, so a copy is edited and
        // then written back.
        Set<String> apps = new HashSet<>(prefs.getStringSet("sp_auto_disable_app_list", new HashSet<>()));
        apps.add(packageName);
        prefs.edit().putStringSet("sp_auto_disable_app_list", apps).apply();

        if (restartService) startAutoDisableService();
    }

    public void stopAutoDisableService() {
        BaseApplication.getInstance().stopService(new Intent(BaseApplication.getInstance(), AutoDisableService.class));
    }

    /**
     * Returns the set from getStringSet itself, so callers must not change it.
     */
    public Set<String> getApps() {
        return prefs.getStringSet("sp_auto_disable_app_list", new HashSet<>());
    }

    /**
     * After this getApps returns an empty set; the service is neither stopped nor restarted here.
     */
    public void clearApps() {
        prefs.edit().remove("sp_auto_disable_app_list").apply();
    }

    /**
     * Maps the condition to the broadcast action it reacts to: screen off for the lock screen,
     * close-system-dialogs for the Home button case. CLOSE or an unknown value gives null.
     */
    public String getConditionAction() {
        switch (getCondition()) {
            case AUTO_DISABLE_ON_LOCK_SCREEN:
                return Intent.ACTION_SCREEN_OFF;
            case AUTO_DISABLE_ON_CLICK_HOME_BUTTON:
                return Intent.ACTION_CLOSE_SYSTEM_DIALOGS;
            default:
                return null;
        }
    }

    /**
     * Read fresh on each call, so a changed setting takes effect without a new manager; a stored
     * null counts as CLOSE.
     */
    public String getCondition() {
        String condition =
                PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                        .getString("sp_autodisable_condition", CLOSE);
        return condition != null ? condition : CLOSE;
    }

    /**
     * Returns false, meaning the app is kept running, in three cases: the app is flagged in
     * "noti_app" as having a notification; the foreground exception is on and the app is in front;
     * or the charging exception is on and the device is charging. Otherwise it returns true.
     * Example: both exceptions on, the app in the background and the phone charging gives false.
     */
    public final boolean shouldDisable(String packageName) {
        boolean exceptionInfore = (boolean)
                PrefUtils.get(BaseApplication.getInstance(), "sp_autodisable_exception_infore", false);
        boolean exceptionCharging = (boolean)
                PrefUtils.get(BaseApplication.getInstance(), "sp_autodisable_exception_charging", false);

        //if app has a notification, it should not disable
        Application application = BaseApplication.getInstance();
        // One boolean per package name; a missing entry means no notification.
        SharedPreferences sp = application.getSharedPreferences("noti_app", Context.MODE_PRIVATE);
        boolean hasNotification = sp.getBoolean(packageName, false);
        if (hasNotification) return false;

        String currentApp;

        //exception view app is foreground
        if (exceptionInfore) {
            currentApp = AppUtils.getRecentForegroundPackage();
            if (currentApp != null && currentApp.equals(packageName)) return false;
        }

        //exception charging
        return !exceptionCharging || !AppUtils.isCharging();
    }

    /**
     * Builds a new set holding only the packages shouldDisable accepts and leaves the input
     * unchanged; the exception settings are read again for each package.
     */
    public HashSet<String> filterApps(HashSet<String> packageNames) {
        HashSet<String> filtered = new HashSet<>();
        for (String packageName : packageNames) {
            if (shouldDisable(packageName)) {
                filtered.add(packageName);
            }
        }
        return filtered;
    }

    /**
     * Unlike addApp this runs even under CLOSE, though the restart then does nothing. The write
     * and the optional restart happen only if the package was in the list.
     */
    public void removeApp(String packageName, boolean restartService) {
        Set<String> apps = new HashSet<>(prefs.getStringSet("sp_auto_disable_app_list", new HashSet<>()));
        if (apps.remove(packageName)) {
            prefs.edit().putStringSet("sp_auto_disable_app_list", apps).apply();

            if (restartService) startAutoDisableService();
        }
    }

}
