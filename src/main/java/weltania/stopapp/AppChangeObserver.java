/*
 * Holds one Callback for package events and only hands it out; single-package and multi-package
 * events share the same callback.
 */
package weltania.stopapp;

import android.content.pm.ParceledListSlice;
import android.os.UserHandle;

/**
 * Another app watching package changes through the Maxwell daemon's listener
 * (OnMaxwellAppChangedListener.ListenerWrapper), which hands each change to its callback.
 */
public class AppChangeObserver {

    /** Package events, as the launcher service reports them. */
    public interface Callback {
        void onAdded(UserHandle user, String packageName);

        /** The watched app itself changed. */
        void onTargetChanged();

        void notifyChanged(UserHandle user, String packageName);

        /** The watched app itself was removed. */
        void onTargetRemoved();

        void notifyRemoved(UserHandle user, String packageName);

        /**
         * replacing is true when the packages come or go as part of an update.
         */
        void onAvailable(UserHandle user, String[] packageNames, boolean replacing);

        void onUnavailable(UserHandle user, String[] packageNames, boolean replacing);

        void onSuspended(UserHandle user, String[] packageNames);

        void onUnsuspended(UserHandle user, String[] packageNames);

        /**
         * shortcuts is the package's shortcut list, as the launcher service sends it.
         */
        void onShortcutChanged(UserHandle user, String packageName, ParceledListSlice shortcuts);
    }

    /**
     * Fixed at construction; nothing here checks it, so it may be null.
     */
    public final Callback callback;

    public AppChangeObserver(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
