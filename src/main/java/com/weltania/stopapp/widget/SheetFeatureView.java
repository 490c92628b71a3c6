/*
 * Builds its own label: the constructor reads android:text from the layout attributes into a new
 * TextView, and a boolean overload of setVisibility shows or hides the whole cell.
 */
package com.weltania.stopapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One action of the home grid's bottom sheet: a cell holding its label (android:text), which
 * also anchors that action's menu.
 */
public class SheetFeatureView extends LinearLayout {

    public SheetFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(array.getText(0));
        // A TypedArray comes from a shared pool and has to be given back once read.
        array.recycle();
        addView(label);
    }

    public void setVisibility(boolean visible) {
        // false means GONE, so a hidden cell also gives up its space in the sheet.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
