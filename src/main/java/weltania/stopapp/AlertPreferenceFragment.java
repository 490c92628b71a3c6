/*
 * Builds a settings entry that, when confirmed, opens a screen which toggles every app in the app
 * database with false and then uninstalls this app. addPreferenceItems adds a non-persistent
 * DialogPreference whose positive close starts SettingsActivity for this same fragment. Once that
 * fragment's view exists, onViewCreated passes all stored AppInfo records to the AppBatchToggler
 * created in onCreate. Completion clears the loading state and calls AppUtils.uninstallSelf, while
 * failure clears it and shows a toast. onDestroy calls cancel() on the toggler and drops it.
 */
package weltania.stopapp;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.weltania.stopapp.activity.SettingsActivity;
import com.weltania.stopapp.widget.preference.DialogPreference;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class AlertPreferenceFragment extends BasePreferenceFragment {

    /**
     * Created in onCreate and set to null in onDestroy; onViewCreated relies on it being non-null,
     * which holds because a fragment's view is created between those two callbacks.
     */
    public AppBatchToggler presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new AppBatchToggler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run even if the onCreate assignment never happened, and
        // nulling afterwards drops the fragment's reference to the callback-holding toggler.
        if (this.presenter != null) this.presenter.cancel();
        this.presenter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The second argument is false for the whole list returned by findAll(); onAppToggled is
        // left empty, so no per-app progress is shown and only the final outcome is acted on.
        this.presenter.toggle(BaseApplication.getAppDatabase().findAll(), false, new BatchToggleCallback() {

            @Override
            public void onComplete() {
                AlertPreferenceFragment.this.setLoading(false);
                // Uninstall is requested only after the whole batch reports completion; on error
                // the app stays installed and the user only sees a toast.
                AppUtils.uninstallSelf(AlertPreferenceFragment.this.getActivity());
            }

            @Override
            public void onError(ErrorResult error) {
                AlertPreferenceFragment.this.setLoading(false);
                AlertPreferenceFragment.this.showToast(R.string.cannot_batch_action);
            }

            @Override
            public void onAppToggled(AppInfo info) {
            }

        });
    }

    @Override
    public void addPreferenceItems(PreferenceFragmentCompat host) {
        PreferenceScreen screen = host.getPreferenceScreen();
        DialogPreference dialog = new DialogPreference(screen.getContext());
        // Title and summary both use the same string resource, please_close_the_alert.
        dialog.setTitle(getTitleRes());
        // The key is the class's simple name, and setPersistent(false) keeps the dialog from
        // storing any value in shared preferences.
        dialog.setKey(AlertPreferenceFragment.class.getSimpleName());
        dialog.setPersistent(false);
        dialog.setIcon(getIconRes());
        dialog.setPositiveButtonText(R.string.ensure);
        dialog.setDialogMessage(R.string.prompt_close_warmly);
        // With open-screen set here, the closed listener below takes the SettingsActivity branch
        // rather than uninstalling directly, unless isOpenScreen is changed elsewhere.
        dialog.setOpenScreen(true);
        // The summary is left out whenever BaseApplication.gcodew() returns exactly 295.
        if (BaseApplication.gcodew() != 295) dialog.setSummary(getSummaryRes());
        screen.addPreference(dialog);
        // Acts only on a positive close and does nothing when the preference has an intent.
        // Otherwise, depending on isOpenScreen(), it either reopens this fragment through
        // SettingsActivity or uninstalls this app.
        dialog.setOnDialogClosedListener(((preference, positiveResult) -> {
            if (positiveResult) {
                if (preference.getIntent() != null) return;
                if (preference.isOpenScreen()) {
                    preference.getContext().startActivity(SettingsActivity.createStartIntent(AlertPreferenceFragment.class));
                } else {
                    AppUtils.uninstallSelf(preference.getContext());
                }
            }
        }));
    }

    @Override
    public void onScreenAttached(PreferenceScreen preferenceScreen) {
        // Loading is switched on as the screen attaches and is switched off only by the batch
        // callbacks registered in onViewCreated.
        setLoading(true);
    }

    @Override
    public int getSummaryRes() {
        return R.string.please_close_the_alert;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_container_shield;
    }

    @Override
    public int getTitleRes() {
        return R.string.please_close_the_alert;
    }

}
