/*
 * Adds to ListPreference an array of descriptions that goes with its entries; the preference
 * itself only stores the array and hands it out.
 */
package com.weltania.stopapp.widget.preference;

import android.content.Context;

import androidx.preference.ListPreference;

/**
 * A list preference whose entries each carry a description, shown in its dialog
 * (weltania.stopapp.ListPreferenceDialog).
 */
public class ListDescriptionPreference extends ListPreference {

    public CharSequence[] entryDescriptions;

    public ListDescriptionPreference(Context context) {
        super(context);
    }

    public CharSequence[] getEntryDescriptions() {
        return entryDescriptions;
    }

    public void setEntryDescriptions(CharSequence[] entryDescriptions) {
        // Keeps the caller's array as it is; the field stays null until this is called.
        this.entryDescriptions = entryDescriptions;
    }
}
