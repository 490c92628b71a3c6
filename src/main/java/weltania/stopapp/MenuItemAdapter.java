/*
 * Adapts a menu model's items to a list, optionally showing only overflow items, and hides the
 * model's expanded item. updateExcludedIndex finds the expanded item's position among the overflow
 * items. getCount and getItem then drop one from the count and shift positions past that index.
 * notifyDataSetChanged recomputes the index before refreshing, so it should be called after the
 * menu changes.
 */
package weltania.stopapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public final int itemLayoutResId;
    public final boolean overflowOnly;

    public MenuModel menuBuilder;

    /**
     * Overflow position of the expanded item to hide, or -1 when nothing is hidden.
     */
    public int excludedIndex = -1;

    public boolean forceShowIcon;

    public MenuItemAdapter(MenuModel menu, LayoutInflater inflater, boolean overflowOnly, int itemLayoutResId) {
        this.overflowOnly = overflowOnly;
        this.inflater = inflater;
        menuBuilder = menu;
        this.itemLayoutResId = itemLayoutResId;
        updateExcludedIndex();
    }

    public void updateExcludedIndex() {
        final MenuEntry expandedItem = menuBuilder.getExpandedItem();
        if (expandedItem != null) {
            final ArrayList<MenuEntry> items = menuBuilder.getOverflowItems();
            for (int i = 0, count = items.size(); i < count; i++) {
                // This is an identity comparison, and if the expanded item isn't found the index
                // falls back to -1 below.
                if (items.get(i) == expandedItem) {
                    excludedIndex = i;
                    return;
                }
            }
        }

        excludedIndex = -1;
    }

    @Override
    public int getCount() {
        final ArrayList<MenuEntry> items = overflowOnly ? menuBuilder.getOverflowItems() : menuBuilder.getVisibleItems();
        if (excludedIndex < 0) {
            return items.size();
        }
        return items.size() - 1;
    }

    @Override
    public MenuEntry getItem(int position) {
        final ArrayList<MenuEntry> items = overflowOnly ? menuBuilder.getOverflowItems() : menuBuilder.getVisibleItems();
        // Example: with excludedIndex 2, position 2 reads item 3, so the hidden item is skipped
        // while earlier positions map unchanged.
        if (excludedIndex >= 0 && position >= excludedIndex) {
            position++;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutResId, parent, false);
        }

        // The inflated layout's root must implement ItemBinder and also be a ListMenuItemView, or
        // these casts throw ClassCastException.
        final MenuViewContract.ItemBinder itemView = (MenuViewContract.ItemBinder) convertView;
        if (forceShowIcon) {
            ((ListMenuItemView) convertView).setForceShowIcon(true);
        }

        final int currGroupId = getItem(position).getGroupId();
        // The first row is compared with itself, so it never shows a divider.
        final int prevGroupId = position-1 >= 0 ? getItem(position-1).getGroupId() : currGroupId;
        final ListMenuItemView listItemView = (ListMenuItemView) convertView;
        // A divider appears only when the menu enables group dividers and this row's group differs
        // from the previous row's.
        listItemView.setGroupDividerEnabled(menuBuilder.isGroupDividerEnabled() && currGroupId != prevGroupId);

        itemView.bind(getItem(position), 0);

        return convertView;
    }

    public MenuModel getMenuBuilder() {
        return menuBuilder;
    }

    public void setForceShowIcon(boolean forceShow) {
        forceShowIcon = forceShow;
    }

    @Override
    public void notifyDataSetChanged() {
        updateExcludedIndex();
        super.notifyDataSetChanged();
    }

}
