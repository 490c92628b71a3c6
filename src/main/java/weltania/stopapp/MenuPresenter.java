/*
 * Contract for a presenter that is given a MenuBuilder, with item views bound to a MenuItemImpl
 * and a menu type.
 */
package weltania.stopapp;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuPresenter {
    interface MenuItemView {
        MenuItemImpl getItemData();

        void initialize(MenuItemImpl menuItem, int menuType);

        boolean isItemEnabled();
    }

    void setMenu(MenuBuilder menuBuilder);
}
