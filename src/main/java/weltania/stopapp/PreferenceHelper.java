/*
 * Holds the state behind a preference hierarchy: where values are stored, the root screen, id
 * allocation and the listeners for clicks, navigation and dialogs. Values go either to a
 * PreferenceStore, in which case the SharedPreferences and editor getters return null, or to
 * SharedPreferences opened lazily by name and mode. inflateScreen turns edit mode on so that
 * writes during inflation share one editor, then turns it off, which applies them together.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

public class PreferenceHelper {
    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(Preference preference);
    }

    public interface OnNavigateToScreenListener {
        void onNavigateToScreen(PreferenceScreen preferenceScreen);
    }

    public interface OnDisplayPreferenceDialogListener {
        void onDialogPreference(Preference preference);
    }

    public abstract static class PreferenceComparator {
        public abstract boolean areItemsTheSame(Preference oldItem, Preference newItem);

        public abstract boolean areContentsTheSame(Preference oldItem, Preference newItem);
    }

    /**
     * Source of preference ids; nextId increments it under a lock, so concurrent callers never
     * receive the same value.
     */
    public long idCounter = 0;
    // 1 selects the context from ContextHelper.getDeviceContext
    public int contextMode = 0;
    public Context context;
    public String prefName;
    public int prefsMode;
    public PreferenceStore store;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public PreferenceScreen preferenceScreen;
    public PreferenceComparator comparator;
    public boolean editMode;
    public OnNavigateToScreenListener navigateListener;
    public PreferenceHelper.OnPreferenceTreeClickListener treeClickListener;
    public PreferenceHelper.OnDisplayPreferenceDialogListener dialogListener;

    public PreferenceHelper(Context context) {
        this.context = context;
        setPrefName(getDefaultPrefsName(context));
    }

    public static String getDefaultPrefsName(Context context) {
        // Example: package "weltania.stopapp" gives "weltania.stopapp_preferences".
        return context.getPackageName() + "_preferences";
    }

    /**
     * Returns null when a store is set; otherwise the file is opened once and cached until
     * setPrefName clears the cache.
     */
    public SharedPreferences getSharedPreferences() {
        if (getStore() != null) {
            return null;
        }

        if (sharedPreferences == null) {
            Context storageContext;
            if (contextMode != 1) {
                storageContext = context;
            } else {
                storageContext = ContextHelper.getDeviceContext(context);
            }
            sharedPreferences = storageContext.getSharedPreferences(prefName, prefsMode);
        }
        return sharedPreferences;
    }

    public void onDisplayPreferenceDialog(Preference preference) {
        if (dialogListener != null) {
            dialogListener.onDialogPreference(preference);
        }
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        if (preferenceScreen == null) return null;
        return preferenceScreen.findPreference(key);
    }

    public PreferenceScreen inflateScreen(Context context, int resId, PreferenceScreen rootPreferences) {
        // Edit mode must be on before inflating, so any editor taken through getEditor during
        // inflation is the shared one, and turning it off afterwards applies it.
        setEditMode(true);
        PreferenceInflaterCompat inflater = new PreferenceInflaterCompat(context, this);
        PreferenceScreen screen = (PreferenceScreen) inflater.inflate(resId, rootPreferences);
        screen.onAttachedToHierarchy(this);
        setEditMode(false);
        return screen;
    }

    /**
     * Leaving edit mode applies the pending shared editor; the field is not cleared, so a later
     * edit mode reuses the same editor object.
     */
    public final void setEditMode(boolean editing) {
        if (!editing) {
            if (editor != null) {
                editor.apply();
            }
        }
        editMode = editing;
    }

    /**
     * In edit mode every caller gets one cached editor, so changes collect until
     * setEditMode(false); outside edit mode each call returns a new editor the caller must apply.
     * Null when a store is set.
     */
    public SharedPreferences.Editor getEditor() {
        if (store != null) {
            return null;
        }

        if (editMode) {
            if (editor == null) {
                editor = getSharedPreferences().edit();
            }
            return editor;
        }
        return getSharedPreferences().edit();
    }

    /**
     * Sets the root of the preference hierarchy.
     *
     * @param preferenceScreen The root {@link PreferenceScreen} of the preference hierarchy.
     * @return Whether the {@link PreferenceScreen} given is different than the previous.
     */
    public boolean setPreferenceScreen(PreferenceScreen preferenceScreen) {
        boolean result = false;
        // Screens are compared by identity: passing the current screen again returns false and
        // changes nothing, while a different one, even null, first detaches the old root.
        if (preferenceScreen != this.preferenceScreen) {
            if (this.preferenceScreen != null) {
                this.preferenceScreen.onDetached();
            }

            this.preferenceScreen = preferenceScreen;
            result = true;
        }
        return result;
    }

    public long nextId() {
        synchronized (this) {
            return idCounter++;
        }
    }

    public OnNavigateToScreenListener getNavigateListener() {
        return navigateListener;
    }

    public OnPreferenceTreeClickListener getTreeClickListener() {
        return treeClickListener;
    }

    public boolean isNotEditMode() {
        return !editMode;
    }

    public PreferenceStore getStore() {
        return store;
    }

    public PreferenceComparator getComparator() {
        return comparator;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public void setOnDisplayPreferenceDialogListener(PreferenceHelper.OnDisplayPreferenceDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setOnNavigateToScreenListener(OnNavigateToScreenListener navigateListener) {
        this.navigateListener = navigateListener;
    }

    public void setOnPreferenceTreeClickListener(OnPreferenceTreeClickListener treeClickListener) {
        this.treeClickListener = treeClickListener;
    }

    /**
     * Dropping the cached preferences makes the next getSharedPreferences open the file under the
     * new name; the constructor uses this to set the default name.
     */
    public void setPrefName(String prefName) {
        this.prefName = prefName;
        this.sharedPreferences = null;
    }
}
