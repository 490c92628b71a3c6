package moe.shizuku.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * STAND-IN for Preference of moe.shizuku.preference (not served): androidx.preference's
 * Preference, with the constructor the app calls.
 */
public class Preference extends androidx.preference.Preference {

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
