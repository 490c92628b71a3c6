package com.weltania.stopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One action of the home grid's bottom sheet: an icon over its label.
 */
public class SheetFeatureView extends AppCompatTextView {

    public SheetFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
