/*
 * Keeps CheckBoxPreference's checked state and toggling, and only swaps the widget for a radio
 * button.
 */
package com.weltania.stopapp.widget;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import weltania.stopapp.R;

/**
 * A checkable preference drawn as a radio button, for one choice among several.
 */
public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
    }
}
