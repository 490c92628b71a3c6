/*
 * Plugs the accessibility way of freezing into the shared mode shape. createStatus gives a
 * descriptor with a fixed title, summary and mode key that is always enabled, getBackgroundTask
 * hands out a fresh AccessibilityTask, and handleError reacts to a service that isn't running.
 * injectKeyCode maps hardware keys onto the running service's global actions and does nothing
 * while the service is off.
 */
package weltania.stopapp;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.android.material.snackbar.Snackbar;

import weltania.stopapp.service.MyAccessibilityService;

/**
 * The "accessibility" mode: needs no root, adb or device owner. Its accessibility service, once
 * the user turns it on, disables and enables apps on their system settings pages.
 */
public class AccessibilityMode extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        // Built anew on each call and bound to the given context for its strings; the summary is a
        // fixed literal, not a resource.
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_accessibility);
            }

            @Override
            public String getSummary() {
                return "accessibility";
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        // A new task on each call, so a run never shares state with a cancelled one.
        return new AccessibilityTask();
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // Uses only the package's enabled flag, so an app this mode has disabled reports false
        // here.
        return info.enabled;
    }

    /**
     * Without the service running, sends the user to the accessibility settings to turn it on.
     */
    @Override
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult errorResult) {
        // With no attached fragment there is nothing to show a snackbar in or start from, so the
        // base handling is skipped too.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // Only the missing-service reason gets this extra step; every reason, this one included,
        // then goes on to the base class.
        if (errorResult.getReason().equals(FailReason.NOT_GRANT_PERMISSION)) {
            view.makeSnackbar(R.string.toast_missing_permission, Snackbar.LENGTH_SHORT).show();
            fragment.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
        super.handleError(fragment, view, errorResult);
    }

    /**
     * Presses a system key the way an accessibility service can, through its global actions: the
     * power key locks the screen (Android 9 and later; before, it opens the power dialog).
     */
    public void injectKeyCode(int keyCode) {
        MyAccessibilityService service = MyAccessibilityService.instance;
        // Does nothing while the service is not connected, and the caller gets no sign of it.
        if (service == null) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_POWER:
                service.performGlobalAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN
                        : AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case KeyEvent.KEYCODE_BACK:
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case KeyEvent.KEYCODE_HOME:
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            // Any other key code has no global action here and is ignored.
            default:
                break;
        }
    }
}
