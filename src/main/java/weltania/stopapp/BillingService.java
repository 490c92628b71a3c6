/*
 * Declares a menu presenter's operations over a MenuBuilder: setup for a menu, view updates,
 * expanding and collapsing item action views, submenu handling and closing.
 */
package weltania.stopapp;

import android.content.Context;
import android.os.Parcelable;

/**
 * Menu presenter contract; state leaves through onSaveInstanceState as a Parcelable and comes
 * back through onRestoreInstanceState.
 */
public interface BillingService {

    /**
     * Registered through setCallback, it hears about menus closing and submenus opening.
     */
    interface Callback {
        void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

        boolean onOpenSubMenu(MenuBuilder subMenu);
    }

    void setCallback(Callback callback);

    void updateMenuView(boolean cleared);

    boolean flagActionItems();

    Parcelable onSaveInstanceState();

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item);

    boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);

    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    void initForMenu(Context context, MenuBuilder menu);

    int getId();

    void onRestoreInstanceState(Parcelable state);
}
