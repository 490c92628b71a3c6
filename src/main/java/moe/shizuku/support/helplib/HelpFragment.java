/*
 * Shows the help screen as a preference list loaded from XML. The list's RecyclerView is passed to
 * a shared helper, and a category divider decoration is added. Callers can then add more entries
 * to a named group at run time.
 */
package moe.shizuku.support.helplib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceFragment;
import moe.shizuku.preference.PreferenceGroup;

import weltania.stopapp.RecyclerViewHelper;

public class HelpFragment extends PreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run before addPreference, because that method looks up its group in the
        // hierarchy loaded here.
        addPreferencesFromResource(R.xml.help);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        RecyclerViewHelper.configure(recyclerView);
        return recyclerView;
    }

    @Nullable
    @Override
    public DividerDecoration onCreateItemDecoration() {
        // Replaces the default divider decoration with a category-aware one.
        return new CategoryDivideDividerDecoration();
    }

    /**
     * The key must name a PreferenceGroup that is already loaded. Otherwise the lookup or the cast
     * below fails. The new preference uses the help theme's preference style and takes only the
     * title, icon and click listener given here.
     */
    public void addPreference(String key, String title, Drawable icon, Preference.OnPreferenceClickListener l) {
        Preference preference = new Preference(getContext(), null,
                R.attr.preferenceStyle, R.style.HelpTheme_Preference);
        preference.setTitle(title);
        preference.setIcon(icon);
        preference.setOnPreferenceClickListener(l);

        ((PreferenceGroup) findPreference(key)).addPreference(preference);
    }
}
