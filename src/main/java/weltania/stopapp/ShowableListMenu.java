/*
 * Contract for a list popup that reports whether it is still loading, exposes its ListView, and
 * can reload or close.
 */
package weltania.stopapp;

import android.widget.ListView;

/**
 * Exposes loading state and list view so callers can refresh or dismiss.
 */
public interface ShowableListMenu {

    boolean isLoading();

    ListView getListView();

    void refresh();

    void dismiss();
}
