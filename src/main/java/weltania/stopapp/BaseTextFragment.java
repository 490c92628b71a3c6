/*
 * Builds a simple info screen with a title and a summary text. Subclasses supply the two string
 * resource ids, while the title and text colors are fixed and cannot be overridden. onCreateView
 * inflates the layout from getLayoutResId, then fills whichever of the two text views that layout
 * contains.
 */
package weltania.stopapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseTextFragment extends BaseInfoFragment {

    public abstract int getTitleResId();

    public abstract int getSummaryResId();

    @Override
    public final int getTitleColor() {
        return R.color.titleColor;
    }

    @Override
    public final int getTextColor() {
        return R.color.textColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        TextView title = view.findViewById(R.id.title);
        TextView info = view.findViewById(R.id.info);

        // An overriding layout may lack either view; the null checks then skip it instead of
        // failing.
        if (title != null) {
            title.setText(getTitleResId());
        }
        if (info != null) {
            info.setText(getSummaryResId());
        }

        return view;
    }

    public int getLayoutResId() {
        return R.layout.view_info_text;
    }
}
