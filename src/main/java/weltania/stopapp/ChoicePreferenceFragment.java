/*
 * Builds a preference screen that lists each enabled mode from ModeManager as a radio-style row in
 * one category, followed by a prompt row that cannot be selected, and stores the tapped mode.
 * onCreatePreferences fills the screen through addRadioPreferences. onPreferenceTreeClick later
 * finds the same category by its key, unchecks the other rows and saves the picked key with
 * ModeManager.setMode. When the screen is built, a row starts checked if the stored mode matches
 * that entry's summary.
 */
package weltania.stopapp;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.weltania.stopapp.widget.RadioButtonPreference;

import weltania.stopapp.base.BaseApplication;

public class ChoicePreferenceFragment extends BasePreferenceFragment {

    public final void addRadioPreferences(PreferenceScreen screen) {
        // Without an attached context the modes cannot create their descriptors, so nothing is
        // added.
        if (getContext() == null) {
            return;
        }

        final PreferenceCategory category = new PreferenceCategory(screen.getContext());
        // The category's key is the class name, so onPreferenceTreeClick can find it again with
        // findPreference.
        category.setKey(ChoicePreferenceFragment.class.getName());
        category.setTitle(R.string.app_ops_selection);
        screen.addPreference(category);

        BaseMode[] modes = ModeManager.getModes();
        for (BaseMode mode : modes) {
            Descriptor status = mode.createStatus(getContext());
            // A disabled mode gets no row, so it cannot be chosen.
            if (status.isEnabled()) {
                RadioButtonPreference preference = new RadioButtonPreference(category.getContext());
                preference.setKey(status.getKey());
                preference.setTitle(status.getTitle());
                preference.setKey(status.getSummary());
                // The preference framework does not store this value; the choice is saved only
                // through ModeManager.setMode when a row is clicked.
                preference.setPersistent(false);
                // A row starts checked when the stored mode string equals this entry's summary.
                preference.setChecked(ModeManager.getMode(BaseApplication.getContext()).equals(status.getSummary()));
                category.addPreference(preference);
            }
        }

        // This is a plain Preference, not a CheckBoxPreference, so the unchecking loop in
        // onPreferenceTreeClick skips it; its key is null and would fail the equals call there.
        Preference preference = new Preference(category.getContext());
        preference.setSummary(R.string.mode_prompt);
        preference.setSelectable(false);
        category.addPreference(preference);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference instanceof RadioButtonPreference) {
            if (preference.getKey() == null)
                return false;
            CheckBoxPreference cb = (CheckBoxPreference) preference;
            // If the click left this row unchecked, it is checked again and the click is reported
            // as unhandled, so tapping the selected option cannot clear the selection.
            if (!cb.isChecked()) {
                cb.setChecked(true);
                return false;
            }
            // clear other radio buttons
            PreferenceCategory category = (PreferenceCategory) findPreference(ChoicePreferenceFragment.class.getName());
            if (category == null) {
                return false;
            }
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                Preference pref = category.getPreference(i);
                // Every other checkbox-style row with a different key is cleared; the clicked row
                // is recognised by its key.
                if (pref instanceof CheckBoxPreference && !pref.getKey().equals(preference.getKey())) {
                    ((CheckBoxPreference) pref).setChecked(false);
                }
            }
            // save
            ModeManager.setMode(BaseApplication.getContext(), preference.getKey(), false);
            // Returning true marks the click as handled once the new mode is saved.
            return true;
        }
        return false;
    }

    @Override
    public void onCreatePreferences(PreferenceScreen screen) {
        if (getContext() == null) {
            return;
        }

        addRadioPreferences(screen);
    }

    @Override
    public int getTitleRes() {
        return R.string.mode_settings;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_layers_white_24dp;
    }

    /**
     * This is the same string resource that addRadioPreferences uses as the category title.
     */
    public int getCategoryTitleRes() {
        return R.string.app_ops_selection;
    }

}
