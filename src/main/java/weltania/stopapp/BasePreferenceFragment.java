package weltania.stopapp;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * A settings screen: its preferences come from getPreferenceXml, or are all added in code by
 * onCreatePreferences(PreferenceScreen).
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    public int getPreferenceXml() {
        return 0;
    }

    public abstract int getTitleRes();

    public int getCategoryTitleRes() {
        return 0;
    }

    public int getIconRes() {
        return 0;
    }

    public void onCreatePreferences(PreferenceScreen screen) {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (getPreferenceXml() != 0) {
            setPreferencesFromResource(getPreferenceXml(), rootKey);
        } else {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        }
        onCreatePreferences(getPreferenceScreen());
    }
}
