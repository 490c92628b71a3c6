/*
 * A preference category that preference XML can name by this class.
 */
package moe.shizuku.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * STAND-IN for PreferenceGroup of moe.shizuku.preference (not served): a group of rows under a
 * title, which androidx.preference's PreferenceCategory draws. Preference XML names it by its
 * full name, so that the app finds its groups as this type.
 */
public class PreferenceGroup extends androidx.preference.PreferenceCategory {

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
