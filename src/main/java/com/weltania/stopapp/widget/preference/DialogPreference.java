/*
 * Replaces the androidx preference dialog with a plain AlertDialog made from the preference's own
 * title, icon, message and positive text. Both buttons go to onDialogClosed, which passes the
 * outcome to the one registered listener, if any. openScreen is only stored and returned here.
 */
package com.weltania.stopapp.widget.preference;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An entry that asks before it acts: a click shows its dialog (title, icon, message, buttons), and
 * the listener learns how the dialog was closed.
 */
public class DialogPreference extends androidx.preference.DialogPreference {

    public interface OnDialogClosedListener {
        void onDialogClosed(DialogPreference preference, boolean positiveResult);
    }

    public OnDialogClosedListener onDialogClosedListener;

    /**
     * Whether a positive close opens the screen this entry stands for, rather than acting at once.
     */
    public boolean openScreen;

    public DialogPreference(Context context) {
        super(context);
    }

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        this.onDialogClosedListener = listener;
    }

    public void setOpenScreen(boolean openScreen) {
        this.openScreen = openScreen;
    }

    public boolean isOpenScreen() {
        return openScreen;
    }

    @Override
    protected void onClick() {
        // Built fresh on every click. Only the two buttons report back, and the negative one
        // always shows the platform's Cancel text; closing the dialog by Back or an outside tap
        // calls no listener.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setIcon(getDialogIcon())
                .setMessage(getDialogMessage())
                .setPositiveButton(getPositiveButtonText(), (dialog, which) -> onDialogClosed(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onDialogClosed(false))
                .show();
    }

    public void onDialogClosed(boolean positiveResult) {
        // With no listener set, the outcome is dropped.
        if (onDialogClosedListener != null) {
            onDialogClosedListener.onDialogClosed(this, positiveResult);
        }
    }
}
