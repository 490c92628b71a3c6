/*
 * Caches wrapper objects for SupportMenuItem and SupportSubMenu instances, so each underlying item
 * maps to one wrapper across calls. The two maps are created lazily on the first wrap. clear,
 * removeItem and removeGroup only prune these caches.
 */
package weltania.stopapp;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapperBase {

    /**
     * Passed to every wrapper created here.
     */
    public final Context context;

    public ArrayBackedMap<SupportMenuItem, MenuItem> menuItemWrappers;
    public ArrayBackedMap<SupportSubMenu, SubMenu> subMenuWrappers;

    public MenuWrapperBase(Context context) {
        this.context = context;
    }

    /**
     * Items that are not a SupportMenuItem pass through unchanged. A cached wrapper is reused, so
     * repeated calls return the same MenuItem.
     */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            final SupportMenuItem support = (SupportMenuItem) menuItem;
            if (menuItemWrappers == null) {
                menuItemWrappers = new ArrayBackedMap<>();
            }
            MenuItem wrapper = menuItemWrappers.get(menuItem);
            if (wrapper == null) {
                wrapper = new MenuItemWrapper(context, support);
                menuItemWrappers.put(support, wrapper);
            }
            menuItem = wrapper;
        }
        return menuItem;
    }

    public final void clear() {
        if (menuItemWrappers != null) {
            menuItemWrappers.clear();
        }
        if (subMenuWrappers != null) {
            subMenuWrappers.clear();
        }
    }

    public final void removeItem(int id) {
        if (menuItemWrappers == null) {
            // Nothing to remove
            return;
        }

        // Remove the menu item with the ID from the references map
        for (int i = 0; i < menuItemWrappers.size(); i++) {
            // Only the first entry with this id is removed, because the loop breaks after one
            // match.
            if (menuItemWrappers.keyAt(i).getItemId() == id) {
                menuItemWrappers.removeAt(i);
                break;
            }
        }
    }

    public final void removeGroup(int groupId) {
        if (menuItemWrappers == null) {
            // Nothing to remove
            return;
        }

        // Remove menu items from the references map
        for (int i = 0; i < menuItemWrappers.size(); i++) {
            if (menuItemWrappers.keyAt(i).getGroupId() == groupId) {
                menuItemWrappers.removeAt(i);
                // removeAt shifts later entries down, so i steps back to recheck the index that
                // now holds the next entry.
                i--;
            }
        }
    }

    /**
     * Same lazy caching as wrapMenuItem, keyed on the SupportSubMenu; other sub-menus are returned
     * as given.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            final SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new ArrayBackedMap<>();
            }
            SubMenu wrapper = subMenuWrappers.get(supportSubMenu);
            if (wrapper == null) {
                wrapper = new SubMenuWrapper(context, supportSubMenu);
                subMenuWrappers.put(supportSubMenu, wrapper);
            }
            return wrapper;
        }
        return subMenu;
    }

}
