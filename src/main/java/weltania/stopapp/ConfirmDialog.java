/*
 * Wraps an AlertDialog.Builder and a CheckBox created up front. The setters configure the builder,
 * and show builds and displays the dialog. getButton and cancel act on that shown dialog, so they
 * need show to have run first; before that, dialog is null.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no dialog that can carry a check box for an extra choice.
 */
public class ConfirmDialog {

    public final AlertDialog.Builder builder;
    public final CheckBox checkBox;
    /**
     * The dialog on screen, once {@link #show} has shown it.
     */
    public AlertDialog dialog;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        checkBox = new CheckBox(context);
    }

    public void setTitle(int titleRes) {
        builder.setTitle(titleRes);
    }

    public void setMessage(int messageRes) {
        builder.setMessage(messageRes);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCheckText(int textRes) {
        checkBox.setText(textRes);
    }

    public void setCheckable(boolean checkable) {
        // The check box is the dialog's whole custom view; passing false clears it, so the last
        // call before show wins.
        builder.setView(checkable ? checkBox : null);
    }

    public boolean isChecked() {
        // Can be read after show, for example in a button listener, because the box is the same
        // view the dialog displays.
        return checkBox.isChecked();
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textRes, listener);
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
    }

    public void show() {
        // Each call builds and shows a new dialog and replaces the stored reference.
        dialog = builder.show();
    }

    /**
     * A button of the shown dialog, e.g. {@link DialogInterface#BUTTON_POSITIVE}.
     */
    public Button getButton(int which) {
        return dialog.getButton(which);
    }

    public void cancel() {
        dialog.cancel();
    }
}
