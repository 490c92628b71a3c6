/*
 * This mode disables apps through DisableTask and counts an app as present only while it is
 * enabled. It describes itself as the "fast" choice of the mode preference. On an error it adds a
 * missing-permission snackbar, then hands over to the base handling.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.material.snackbar.Snackbar;

public class FastMode extends BaseMode {

    @Override
    public BackgroundTask getBackgroundTask() {
        // A new DisableTask on every call, so no task state carries over between runs.
        return new DisableTask();
    }

    @Override
    public Descriptor createStatus(Context context) {
        // Each call builds a new Descriptor over the given context; strings and the stored mode
        // are read when asked, not cached.
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_default);
            }

            @Override
            public String getKey() {
                // Same key as IceBoxMode's descriptor, so both describe the one mode preference.
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                // Enabled only when the stored mode equals getSummary ("fast"), so both always
                // read the same literal.
                return ModeManager.getMode(context).equals(getSummary());
            }

            @Override
            public String getSummary() {
                return "fast";
            }
        };
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // Disabled apps count as not installed.
        return info.enabled;
    }

    @Override
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult error) {
        // If there is no fragment or it has no activity, nothing is shown and the superclass is
        // not called.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        // Only a missing permission gets this snackbar, shown for a short time. The base handling
        // always runs afterwards.
        if (error.getReason().equals(FailReason.NOT_GRANT_PERMISSION)) {
            view.makeSnackbar(R.string.toast_missing_permission, Snackbar.LENGTH_SHORT).show();
        }

        super.handleError(fragment, view, error);
    }
}
