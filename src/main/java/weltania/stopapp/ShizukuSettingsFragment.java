/*
 * A settings fragment that, once its view is created, runs an AppBatchToggler over the apps
 * returned by the app database's findAll. While it runs, the fragment hides its preferences and
 * shows a checking hint, or a service-failure hint on error. It also adds a non-persistent dialog
 * preference to a host screen, and confirming that dialog opens SettingsActivity for this
 * fragment. Preferences are shown again when a screen is attached.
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

public class ShizukuSettingsFragment extends BasePreferenceFragment {
    public AppBatchToggler shizukuChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checker exists only between onCreate and onDestroy. onViewCreated uses it without a
        // null check, so it must run inside that window.
        shizukuChecker = new AppBatchToggler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips cancel when the field is already null.
        if (shizukuChecker != null) {
            shizukuChecker.cancel();
        }
        shizukuChecker = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shizukuChecker.toggle(BaseApplication.getAppDatabase().findAll(),
                false, new BatchToggleCallback() {
                    @Override
                    public void onStart() {
                        showPreferences(false);
                        showHint(R.string.root_hint_checking);
                    }

                    @Override
                    public void onError(ErrorResult errorResult) {
                        showPreferences(false);
                        showHint(R.string.root_hint_call_service_failed);
                    }

                    @Override
                    public void onAppToggled(AppInfo appInfo) {}
                });
    }

    @Override
    public int getDialogIconRes() {
        return R.drawable.ic_more;
    }

    @Override
    public int getDialogTitleRes() {
        return R.string.pref_shizuku_service;
    }

    @Override
    public void addPreferenceItems(PreferenceFragmentCompat host) {
        PreferenceScreen preferenceScreen = host.getPreferenceScreen();

        DialogPreference preference = new DialogPreference(preferenceScreen.getContext());
        preference.setTitle(getDialogTitleRes());
        // The key is this class's simple name, and setPersistent(false) keeps the dialog from
        // storing a value in SharedPreferences.
        preference.setKey(ShizukuSettingsFragment.class.getSimpleName());
        preference.setPersistent(false);
        preference.setIcon(getDialogIconRes());
        preference.setPositiveButtonText(R.string.root_hint_authorize);
        preferenceScreen.addPreference(preference);

        preference.setOnDialogClosedListener((dialogPreference, positiveResult) -> {
            // Only a positive close starts SettingsActivity with an intent built for this fragment
            // class; dismissing it does nothing.
            if (positiveResult) {
                dialogPreference.getContext().startActivity(SettingsActivity
                        .createStartIntent(ShizukuSettingsFragment.class));
            }
        });
    }

    @Override
    public void onScreenAttached(PreferenceScreen preferenceScreen) {
        showPreferences(true);
    }
}
