/*
 * Builds a settings screen in code and reacts to changes, clicks and resume. onCreatePreferences
 * adds a language list category and a switch category. Choosing a language updates the list's
 * summary from a parallel descriptions array and stops the auto-disable service. Clicks on two
 * particular keys are checked against usage-stats permission, and the matching system screen is
 * opened by intent action. On resume, the main switch is synced with the notification listener
 * state and the language summary is refreshed.
 */
package weltania.stopapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.android.internal.util.ArrayUtils;
import com.weltania.stopapp.widget.preference.ListDescriptionPreference;

import weltania.stopapp.base.BaseApplication;

public class MainSettingsFragment extends BasePreferenceFragment {

    static {
        StringDecoder.decode(86);
        StringDecoder.decode(87);
        StringDecoder.decode(88);
        StringDecoder.decode(89);
    }

    /**
     * The entries, values and descriptions arrays must stay in the same order, because
     * setLanguageSummary maps a value to its description by index.
     */
    public final void addListCategory(PreferenceScreen screen) {
        PreferenceCategory category = new PreferenceCategory(screen.getContext());
        category.setTitle(R.string.title_pref_select_language);
        screen.addPreference(category);

        ListDescriptionPreference listDescriptionPreference =
                new ListDescriptionPreference(category.getContext());
        listDescriptionPreference.setTitle(R.string.title_pref_select_language);
        listDescriptionPreference.setKey(StringDecoder.decode(73));
        listDescriptionPreference.setEntryDescriptions(
                getResources().getStringArray(R.array.language_entries_descriptions));
        listDescriptionPreference.setEntries(R.array.language_entries);
        listDescriptionPreference.setEntryValues(R.array.language_values);
        listDescriptionPreference.setDialogTitle(R.string.title_dialog_language);
        listDescriptionPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The summary is taken from newValue because the preference saves the new
                        // value only after this listener returns true.
                        setLanguageSummary((String) newValue);

                        new AutoDisableManager().stopAutoDisableService();

                        return true;
                    }
                });
        category.addPreference(listDescriptionPreference);
    }

    /**
     * All three switches default to off. The first is not persisted, so its state is not written
     * to shared preferences under its key; the other two are.
     */
    public final void addSwitchCategory(PreferenceScreen screen) {
        PreferenceCategory category = new PreferenceCategory(screen.getContext());
        category.setTitle(R.string.title_category_switches);
        screen.addPreference(category);

        SwitchPreference autoDisableSwitch = new SwitchPreference(category.getContext());
        autoDisableSwitch.setTitle(R.string.title_auto_disable_switch);
        autoDisableSwitch.setPersistent(false);
        autoDisableSwitch.setDefaultValue(false);
        autoDisableSwitch.setKey(StringDecoder.decode(80));
        category.addPreference(autoDisableSwitch);

        SwitchPreference filterPowerSaveModeSwitch = new SwitchPreference(category.getContext());
        filterPowerSaveModeSwitch.setTitle(R.string.title_filter_power_save_mode_switch);
        filterPowerSaveModeSwitch.setDefaultValue(false);
        filterPowerSaveModeSwitch.setKey(StringDecoder.decode(81));
        category.addPreference(filterPowerSaveModeSwitch);

        SwitchPreference hideFromRecentsSwitch = new SwitchPreference(category.getContext());
        hideFromRecentsSwitch.setTitle(R.string.title_hide_from_recents);
        hideFromRecentsSwitch.setDefaultValue(false);
        hideFromRecentsSwitch.setKey(StringDecoder.decode(82));
        category.addPreference(hideFromRecentsSwitch);
    }

    public final void refreshLanguageSummary() {
        setLanguageSummary((String) PrefUtils.get(BaseApplication.getContext(),
                StringDecoder.decode(83), StringDecoder.decode(84)));
    }

    /**
     * Sets the summary to the description at the same index as value in the values array. For
     * example, the third value gives index 2 and the third description. If the preference is
     * absent or the value is not found (index -1), the summary is left as it was.
     */
    public final void setLanguageSummary(String value) {
        Preference preference;
        if ((preference = findPreference(StringDecoder.decode(85))) == null) {
            return;
        }
        String[] descriptions = getResources().getStringArray(R.array.language_entries_descriptions);
        int index = ArrayUtils.indexOf(
                getResources().getStringArray(R.array.language_values),
                value);
        if (index >= 0 && descriptions.length >= index) {
            preference.setSummary(descriptions[index]);
        }
    }

    /**
     * If no activity handles the action, the exception is logged and a toast is shown instead of
     * letting the fragment crash.
     */
    public final void openIntentSafely(String action) {
        try {
            startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.can_not_open_setpage);
        }
    }

    @Override
    public void onCreatePreferences(PreferenceScreen screen) {
        addListCategory(screen);
        addSwitchCategory(screen);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Without a context or a key, nothing can be matched, so the click is reported as not
        // handled.
        if (getContext() == null || preference.getKey() == null) {
            return false;
        }
        String key = preference.getKey();
        if (key.equals(StringDecoder.decode(75))) {
            // The switch stays checked only if it was checked and permission is already granted;
            // the permission screen is opened either way.
            TwoStatePreference switchPreference = (SwitchPreference) preference;
            switchPreference.setChecked(switchPreference.isChecked()
                    && PermissionUtils.hasUsageStatsPermission(BaseApplication.getContext()));
            openIntentSafely(StringDecoder.decode(77));
            showToast(R.string.usage_stats_permission_needed);
        } else if (key.equals(StringDecoder.decode(76))) {
            // The stored flag is read with a default of false. Only when it is on and permission
            // is missing is the switch cleared and the screen opened; otherwise the click is
            // simply consumed.
            boolean enabled = (boolean) PrefUtils.get(BaseApplication.getContext(),
                    StringDecoder.decode(78), false);
            if (enabled && !PermissionUtils.hasUsageStatsPermission(BaseApplication.getContext())) {
                ((SwitchPreference) preference).setChecked(false);

                openIntentSafely(StringDecoder.decode(79));
                showToast(R.string.usage_stats_permission_needed);
            }
        } else {
            return super.onPreferenceTreeClick(preference);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TwoStatePreference mainSwitch;
        // Runs on every resume, so a change made in system settings while the user was away shows
        // up on return.
        if ((mainSwitch = (SwitchPreference) findPreference(StringDecoder.decode(74))) != null) {
            mainSwitch.setChecked(PermissionUtils.isNotificationListenerEnabled(BaseApplication.getContext()));
        }
        refreshLanguageSummary();
    }

    @Override
    public int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    public int getSummaryRes() {
        return R.string.app_summary;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_xposed_rebuild;
    }

}
