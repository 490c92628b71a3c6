/*
 * Drives one freeze or unfreeze run through the accessibility service. doInBackground fails at
 * once when the service is not running. Otherwise, for each app, it hands the service a request,
 * polls the package manager until the app's enabled state matches, releases the request and
 * reports whether the app got there.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;
import android.os.SystemClock;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.service.MyAccessibilityService;

/**
 * The task of {@link AccessibilityMode}: for each app, has the accessibility service press the
 * Disable or Enable button on the app's settings page, and waits until the app's state follows.
 */
public class AccessibilityTask extends BackgroundTask {

    /**
     * How long one app may take, page opening and confirmation included.
     */
    public static final long TIMEOUT = 10 * 1000;

    @Override
    public void doInBackground() {
        MyAccessibilityService service = MyAccessibilityService.instance;
        if (service == null) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            // This reason makes AccessibilityMode.handleError open the accessibility settings.
            setError(errorResult);
            return;
        }

        changeEachApp(appInfo -> {
            String packageName = appInfo.getAppPackageName();
            service.request(packageName, isDisableMode());
            boolean done = waitForState(packageName);
            // Released after every app, reached or not, before the next request is made.
            service.finishRequest();
            return done;
        });
    }

    /**
     * Polls the app's state until it is the one asked for, the time is up or the run is cancelled.
     */
    public boolean waitForState(String packageName) {
        PackageManager packageManager = BaseApplication.getContext().getPackageManager();
        long end = SystemClock.uptimeMillis() + TIMEOUT;
        // Each pass sleeps 200 ms, so the 10 s limit allows about 50 checks.
        while (!isCancelled() && SystemClock.uptimeMillis() < end) {
            try {
                int state = packageManager.getApplicationEnabledSetting(packageName);
                // DISABLED_USER counts as frozen and every other state as not: in disable mode
                // state 3 ends the wait, in enable mode state 0 or 1 does.
                if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isDisableMode()) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // Thrown for a package the device doesn't know, so waiting longer could not help.
                return false;
            }
            SystemClock.sleep(200);
        }
        return false;
    }
}
