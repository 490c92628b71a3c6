/*
 * Confirmation dialog fragment built on BaseTextFragment that supplies a permission-confirmation
 * title, description and checkable layout, and reports whether its checkbox is ticked. The
 * checkbox is looked up in the view the parent class inflates.
 */
package weltania.stopapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.Objects;

public class CheckboxDialogFragment extends BaseTextFragment {

    public CheckBox checkBox;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_dialog_confirm_text_checkable;
    }

    @Override
    public int getTitleResId() {
        return R.string.dialog_confirm_permission_title;
    }

    @Override
    public String getSummary() {
        return getString(R.string.dialog_confirm_permission_description);
    }

    @Override
    public int getSummaryResId() {
        return R.string.dialog_confirm_permission_checkbox;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fails at once if the parent returned no view; the layout must contain R.id.checkbox.
        checkBox = Objects.requireNonNull(view).findViewById(R.id.checkbox);
        return view;
    }

    @Override
    public boolean isChecked() {
        // Returns false before the view exists or when the box is unticked.
        return checkBox != null && checkBox.isChecked();
    }

}
