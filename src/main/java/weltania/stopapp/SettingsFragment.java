/*
 * Shows the storage preference screen and sends its export, import and clear-all clicks to a
 * StoragePresenter. It acts as the presenter's view: the presenter is built in onCreate but
 * reaches the field only through accept, and onDestroy detaches and drops it. Messages are shown
 * as toasts.
 */
package weltania.stopapp;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment implements StorageView {

    public StoragePresenter presenter;

    @Override
    public void showMessage(int strId) {
        // A detached fragment has no activity, so the message is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT).show();
        }
    }

    public void releasePresenter() {
        // The null check makes repeat calls harmless; clearing the field stops later clicks from
        // reaching a detached presenter.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void accept(StoragePresenter presenter) {
        // A null argument leaves any current presenter in place.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_storage);

        // Either host serves: SettingActivity or StorageSetting.
        Activity activity = getActivity();
        // The instance is not kept here; the field is set only through accept.
        new StoragePresenter(activity, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // This flag is written before the presenter is released.
            PrefUtils.put(getActivity(), "sp_action_refresh_app", "all");
        }
        releasePresenter();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A null key or a detached fragment skips every branch and returns false.
        if (preference.getKey() != null && getActivity() != null) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.key_export_to_sdcard))) {
                presenter.exportData();
                return true;
            } else if (key.equals(getString(R.string.key_import_from_sdcard))) {
                presenter.importData();
                return true;
            } else if (key.equals(getString(R.string.key_clear_all_data))) {
                presenter.clearAllData();
                return true;
            }
        }

        // Returning false leaves the click to the default preference handling.
        return false;
    }
}
