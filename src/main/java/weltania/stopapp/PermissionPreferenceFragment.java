/*
 * Settings screen that builds its preferences in code. It adds a shortcut category with three
 * clickable entries and an explanatory note, plus, from API 25 (N_MR1), an extra category holding
 * one switch. All preference keys come from StringDecoder.decode by index. Clicks are matched
 * against decoded keys and turned into ShortcutFactory calls, and isSettingEnabled lets other code
 * read a stored flag statically.
 */
package weltania.stopapp;

import android.os.Build;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import weltania.stopapp.base.BaseApplication;

public class PermissionPreferenceFragment extends BasePreferenceFragment {

    static {
        StringDecoder.decode(194);
        StringDecoder.decode(195);
        StringDecoder.decode(196);
        StringDecoder.decode(197);
    }

    public static boolean isSettingEnabled() {
        // Reads the value stored under decoded key 189, defaulting to true when none has been
        // saved. The stored value must be a Boolean for the cast to succeed.
        return (boolean) PrefUtils.get(BaseApplication.getContext(), StringDecoder.decode(189), true);
    }

    @Override
    public void onCreatePreferences(PreferenceScreen screen) {
        addMainPreferences(screen);
        addExtraPreferences(screen);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Without an activity or a key there is nothing to act on, so the default handling runs.
        if (getActivity() == null || preference.getKey() == null) {
            return super.onPreferenceTreeClick(preference);
        }
        ShortcutFactory shortcutFactory = new ShortcutFactory(getActivity());
        String key = preference.getKey();
        // The key is compared against decoded entries 190 to 193 in turn. The first match runs one
        // ShortcutFactory method, and the quick shortcut also needs API 25.
        if (key.equals(StringDecoder.decode(190))) {
            shortcutFactory.createAppShortcut();
        } else if (key.equals(StringDecoder.decode(191))) {
            shortcutFactory.createMainShortcut();
        } else if (key.equals(StringDecoder.decode(192))) {
            shortcutFactory.createSearchShortcut();
        } else if (key.equals(StringDecoder.decode(193))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                new ShortcutFactory(getActivity()).createQuickShortcut();
            }
        }
        // Every click that reaches here is reported as handled, whether or not a key matched.
        return true;
    }

    @Override
    public int getPreferenceXml() {
        return R.xml.preference_permission;
    }

    public final void addMainPreferences(PreferenceScreen screen) {
        PreferenceCategory mainCategory = new PreferenceCategory(screen.getContext());
        mainCategory.setTitle(R.string.pref_category_shortcut);
        screen.addPreference(mainCategory);

        // Each clickable entry gets a decoded key so its clicks can be recognized, and all of them
        // share the same open summary.
        Preference defaultShortcut = new Preference(mainCategory.getContext());
        defaultShortcut.setTitle(R.string.help_shortcuts_default);
        defaultShortcut.setKey(StringDecoder.decode(185));
        defaultShortcut.setSummary(R.string.pref_open);
        mainCategory.addPreference(defaultShortcut);

        Preference searchShortcut = new Preference(mainCategory.getContext());
        searchShortcut.setTitle(R.string.help_shortcuts_search);
        searchShortcut.setKey(StringDecoder.decode(186));
        searchShortcut.setSummary(R.string.pref_open);
        mainCategory.addPreference(searchShortcut);

        Preference appShortcut = new Preference(mainCategory.getContext());
        appShortcut.setTitle(R.string.help_shortcuts_app);
        appShortcut.setKey(StringDecoder.decode(187));
        appShortcut.setSummary(R.string.pref_open);
        mainCategory.addPreference(appShortcut);

        Preference launcherShortcut = new Preference(mainCategory.getContext());
        // This entry has no key and is not selectable, so it only shows the launcher shortcut
        // note.
        launcherShortcut.setSelectable(false);
        launcherShortcut.setSummary(R.string.summary_launcher_shortcut);
        mainCategory.addPreference(launcherShortcut);
    }

    @Override
    public int getCategoryTitleRes() {
        return R.string.pref_category_shortcut;
    }

    @Override
    public int getTitleRes() {
        return R.string.pref_open;
    }

    public final void addExtraPreferences(PreferenceScreen screen) {
        // Below API 25 the extra category is left out entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        PreferenceCategory extraCategory = new PreferenceCategory(screen.getContext());
        extraCategory.setTitle(R.string.pref_category_extra);
        screen.addPreference(extraCategory);

        Preference disabledProtect = new SwitchPreference(extraCategory.getContext());
        disabledProtect.setTitle(R.string.title_disabled_protect);
        disabledProtect.setKey(StringDecoder.decode(188));
        disabledProtect.setSummary(R.string.summary_disabled_protect);
        // The switch starts on until the user changes it.
        disabledProtect.setDefaultValue(true);
        extraCategory.addPreference(disabledProtect);
    }
}
