/*
 * Shell freezing mode as the rest of the app sees it: a settings descriptor that is always
 * enabled, a fresh ShellTask for each run, and error handling that adds a permission snackbar
 * before the shared base handling. Its descriptor uses the same key_pref_mode key as
 * StandardMode's, so the two are choices of one preference.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.material.snackbar.Snackbar;

/**
 * The "shell" mode: each app is frozen with {@code pm disable-user} and unfrozen with
 * {@code pm enable}, run in the privileged shell ({@link RootShell#DEFAULT}) one command an app.
 * Slower than the root daemon of "fast", but it needs nothing running beforehand.
 */
public class ShellMode extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        // The anonymous Descriptor keeps the passed context and reads its strings on each call.
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_shell);
            }

            @Override
            public String getSummary() {
                return "shell";
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                // Offered on every SDK level, unlike StandardMode, which needs Lollipop.
                return true;
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        // A new task per call, so no state is carried from one run to the next.
        return new ShellTask();
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // pm disable-user leaves the app disabled.
        return info.enabled;
    }

    @Override
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult errorResult) {
        // Without a fragment or activity nothing is shown, and the base handling is skipped as
        // well.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // No shell could be had with the rights pm needs.
        if (errorResult.getReason().equals(FailReason.NOT_GRANT_PERMISSION)) {
            view.makeSnackbar(R.string.toast_missing_permission, Snackbar.LENGTH_SHORT).show();
        }
        // Runs for every reason, including after the permission snackbar.
        super.handleError(fragment, view, errorResult);
    }
}
