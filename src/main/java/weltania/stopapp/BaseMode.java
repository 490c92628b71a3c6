/*
 * A freezing mode supplies its status, its background task and its test of whether an app counts
 * as installed. It can also hook into the app list, the settings category and preference clicks.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.google.android.material.snackbar.Snackbar;

/**
 * The hooks with bodies do nothing by default; subclasses override the ones they need.
 */
public abstract class BaseMode {

    public abstract Descriptor createStatus(Context context);

    public abstract BackgroundTask getBackgroundTask();

    public abstract boolean isInstalled(ApplicationInfo info);

    public void onPrepare(AppListFragment fragment) {}

    public void onStart() {}

    /**
     * Only two reasons get a message here; any other reason shows nothing.
     */
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult errorResult) {
        // Reasons are compared with equals on the reason itself, so a null reason throws here.
        if (errorResult.getReason().equals(FailReason.APP_DOESNOT_HAVE_ACTIVITY)) {
            view.makeSnackbar(R.string.root_hint_no_activity, Snackbar.LENGTH_SHORT).show();
        } else if (errorResult.getReason().equals(FailReason.UNKNOWN_REASON)) {
            view.makeSnackbar(R.string.root_hint_unknown_reason, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the category unchanged unless a mode overrides this.
     */
    public void customizeCategory(PreferenceCategory prefGroup) {
    }

    /**
     * Returning false means the click was not handled here.
     */
    public boolean handlePreferenceClick(BasePreferenceFragment fragment, Preference preference) {
        return false;
    }

}
