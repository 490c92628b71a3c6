/*
 * Base of the app's settings screens, built on PreferenceFragmentCompat.
 * onCreatePreferences(Bundle, String) fills the screen from getPreferenceXml's resource, or with
 * an empty screen when that returns 0. It then calls the subclass hooks
 * onCreatePreferences(PreferenceScreen) and addPreferenceItems(this), and onViewCreated later
 * calls onScreenAttached. Only getPreferenceXml's 0 is tested here, as meaning no resource.
 * showHint and setLoading insert their views at index 0 of the fragment's root view, so they need
 * the view to exist and the root to be a ViewGroup.
 */
package weltania.stopapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.weltania.stopapp.widget.preference.ListDescriptionPreference;

/**
 * A settings screen: its preferences come from getPreferenceXml, or are all added in code by
 * onCreatePreferences(PreferenceScreen). A screen may add its own entry (addPreferenceItems), and
 * is told when its preferences are on the screen (onScreenAttached).
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Shown above the list by showHint and setLoading; added on first use.
     */
    public TextView hintView;
    /**
     * Created by setLoading the first time loading is turned on; after that it is only shown or
     * hidden.
     */
    public ProgressBar loadingView;

    /**
     * 0 means no XML: the screen starts empty and onCreatePreferences(PreferenceScreen) must add
     * everything.
     */
    public int getPreferenceXml() {
        return 0;
    }

    /**
     * These resource getters all return 0 here; a subclass overrides the ones it has.
     */
    public int getTitleRes() {
        return 0;
    }

    public int getSummaryRes() {
        return 0;
    }

    public int getCategoryTitleRes() {
        return 0;
    }

    public int getIconRes() {
        return 0;
    }

    public int getDialogTitleRes() {
        return 0;
    }

    public int getDialogIconRes() {
        return 0;
    }

    public void onCreatePreferences(PreferenceScreen screen) {
    }

    /**
     * Adds the entry of this screen to the host's screen.
     */
    public void addPreferenceItems(PreferenceFragmentCompat host) {
    }

    /**
     * Called once the screen's view shows its preferences.
     */
    public void onScreenAttached(PreferenceScreen screen) {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // getPreferenceXml is called twice, so an override should return the same id each time.
        if (getPreferenceXml() != 0) {
            setPreferencesFromResource(getPreferenceXml(), rootKey);
        } else {
            // Without a resource a screen must still be set, because the hooks below are given
            // getPreferenceScreen().
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        }
        // Order matters: the screen exists before the subclass fills it, and it is filled before
        // addPreferenceItems runs.
        onCreatePreferences(getPreferenceScreen());
        addPreferenceItems(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, so the list view already exists when onScreenAttached runs.
        onScreenAttached(getPreferenceScreen());
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // ListDescriptionPreference gets ListPreferenceDialog, which is found again by the
        // preference's key; every other type keeps the default dialog.
        if (preference instanceof ListDescriptionPreference) {
            ListPreferenceDialog dialog = ListPreferenceDialog.newInstance(preference.getKey());
            dialog.setTargetFragment(this, 0);
            // Shown by the parent fragment manager, with the dialog's class name as the tag.
            dialog.show(getParentFragmentManager(), ListPreferenceDialog.class.getName());
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    public void showToast(int resId) {
        // No toast once the fragment is detached, when getContext returns null.
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showPreferences(boolean show) {
        // GONE rather than INVISIBLE, so the hidden list takes no space in the layout.
        getListView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHint(int resId) {
        // The hint view is made once and kept, so later calls only change its text. requireView
        // throws if the view has not been created yet.
        if (hintView == null) {
            hintView = new TextView(requireContext());
            ((ViewGroup) requireView()).addView(hintView, 0);
        }
        hintView.setText(resId);
    }

    public void setLoading(boolean loading) {
        if (loadingView == null) {
            // Turning loading off before it was ever on creates nothing.
            if (!loading) return;
            loadingView = new ProgressBar(requireContext());
            ((ViewGroup) requireView()).addView(loadingView, 0);
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
