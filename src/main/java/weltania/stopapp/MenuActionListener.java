/*
 * Receives click and long-click events for items of a MenuBuilder menu.
 */
package weltania.stopapp;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuActionListener {

    void onMenuItemClick(MenuBuilder menu, MenuItem item);

    void onMenuItemLongClick(MenuBuilder menu, MenuItem item);

}
