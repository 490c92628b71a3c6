package weltania.stopapp;

import android.view.MenuItem;

/**
 * Receives clicks and long clicks on the items of an ActionMenu.
 */
public interface MenuActionListener {

    void onMenuItemClick(ActionMenu menu, MenuItem item);

    void onMenuItemLongClick(ActionMenu menu, MenuItem item);

}
