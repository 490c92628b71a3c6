/*
 * Preference dialog for picking one value of a ListDescriptionPreference, with each option shown
 * as a title plus a description. On first creation, onCreate copies the selected index and the
 * three arrays from the preference. After recreation it reads them from the saved state that
 * onSaveInstanceState wrote. onCreateDialog builds the list from these fields, and checking an
 * item updates selectedIndex. When the dialog is dismissed with the positive button, the chosen
 * value is offered to the preference's change listener and stored only if the listener accepts it.
 */
package weltania.stopapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.android.internal.util.ArrayUtils;
import com.weltania.stopapp.widget.preference.ListDescriptionPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dialog for selecting an entry of a {@link ListDescriptionPreference}, showing each entry
 * together with its description.
 *
 * <p>To customize the way options are displayed, see {@link #populateItems(ListDialogBuilder)}.
 *
 * <p>Use {@link #newInstance} to build a ListPreferenceDialog.
 */
public class ListPreferenceDialog extends PreferenceDialogFragmentCompat
{
    public int selectedIndex;

    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] entryDescriptions;

    static
    {
        StringDecoder.decode(161);
        StringDecoder.decode(162);
        StringDecoder.decode(163);
        StringDecoder.decode(164);
    }

    /**
     * Returns a new {@link ListPreferenceDialog} for the given preference.
     */
    public static ListPreferenceDialog newInstance(String preferenceKey)
    {
        final ListPreferenceDialog dialog = new ListPreferenceDialog();
        final Bundle args = new Bundle(1);
        args.putString(StringDecoder.decode(147), preferenceKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null bundle means first creation, so the values come from the preference; otherwise
        // the saved copies are used and the preference is not consulted.
        if (savedInstanceState == null)
        {
            final ListDescriptionPreference preference = getListPreference();

            // Descriptions are required, because populateItems reads one description for every
            // entry value.
            if (preference.getEntryDescriptions() == null)
            {
                throw new IllegalStateException(StringDecoder.decode(148));
            }

            // An index below zero leaves no item checked, and onDialogClosed then ignores the
            // positive button.
            selectedIndex = preference.findIndexOfValue(preference.getValue());
            entries = preference.getEntries();
            entryValues = preference.getEntryValues();
            entryDescriptions = preference.getEntryDescriptions();
        }
        else
        {
            // If the key is missing, the index defaults to 0, which selects the first entry.
            selectedIndex = savedInstanceState.getInt(StringDecoder.decode(149), 0);
            entries = savedInstanceState.getCharSequenceArray(StringDecoder.decode(150));
            entryValues = savedInstanceState.getCharSequenceArray(StringDecoder.decode(151));
            entryDescriptions = savedInstanceState.getCharSequenceArray(StringDecoder.decode(152));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(StringDecoder.decode(153), selectedIndex);
        outState.putCharSequenceArray(StringDecoder.decode(154), entries);
        outState.putCharSequenceArray(StringDecoder.decode(155), entryValues);
        outState.putCharSequenceArray(StringDecoder.decode(156), entryDescriptions);
    }

    /**
     * Builds the list dialog for the preference.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final FragmentActivity activity = getActivity();
        final DialogPreference preference = getListPreference();
        final ListDialogBuilder builder = new ListDialogBuilder(Objects.requireNonNull(activity));

        builder.setTitle(preference.getDialogTitle());
        builder.setIcon(preference.getDialogIcon());
        builder.setMessage(preference.getDialogMessage());
        // The fragment receives both the dismiss and the button callbacks.
        // PreferenceDialogFragmentCompat records which button was clicked and, on dismiss, turns
        // that into the positiveResult passed to onDialogClosed.
        builder.setOnDismissListener(this);
        builder.setPositiveButton(R.string.ensure, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        populateItems(builder);

        // ListDialogBuilder is returned directly as the Dialog, so the builder itself is the
        // dialog instance.
        return builder;
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult && selectedIndex >= 0)
        {
            Log.e(StringDecoder.decode(159), StringDecoder.decode(160));
            final String value = entryValues[selectedIndex].toString();
            final ListDescriptionPreference preference = getListPreference();

            // The change listener can veto the new value, in which case the stored preference
            // value stays unchanged.
            if (preference.callChangeListener(value))
            {
                preference.setValue(value);
            }
        }
    }

    public final ListDescriptionPreference getListPreference()
    {
        return (ListDescriptionPreference) getPreference();
    }

    /**
     * Adds options to the given dialog builder.
     *
     * @param builder Dialog builder for the dialog being created.
     */
    public final void populateItems(ListDialogBuilder builder)
    {
        final List<ListDialogBuilder.ListItem> items = new ArrayList<>();

        // The loop is bounded by entryValues but also indexes entries and entryDescriptions, so
        // all three arrays must have at least that length.
        for (int i = 0; i < entryValues.length; i++)
        {
            final ListDialogBuilder.ListItem item = new ListDialogBuilder.ListItem(entries[i], entryDescriptions[i]);
            item.setChecked(i == selectedIndex);
            items.add(item);
        }

        builder.setItems(items);
        // The selection is recovered by matching the checked item's title against entries, so
        // duplicate titles resolve to the first match.
        builder.setItemCheckedListener(item -> selectedIndex = ArrayUtils.indexOf(entries, item.getTitle()));
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        Log.e(StringDecoder.decode(157), StringDecoder.decode(158));
        // The superclass call must stay, since it is what reports the dialog result through
        // onDialogClosed.
        super.onDismiss(dialog);
    }
}
