package weltania.stopapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopup implements ShowableListMenu, BillingService, AdapterView.OnItemClickListener {
    public Rect anchorBounds;

    public abstract void setAnchorView(View view);

    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int x);

    public abstract void setVerticalOffset(int y);

    public boolean closeMenuOnSubMenuOpened() {
        return true;
    }

    public abstract void setMenu(MenuBuilder menuBuilder);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setModal(boolean touchModal);

    /**
     * Returns the widest measured item, capped at maxAllowedWidth. Stops early once any item
     * reaches the cap; an empty adapter gives 0.
     */
    public static int measureContentWidth(ListAdapter listAdapter, ViewGroup parent,
                                          Context context, int maxAllowedWidth) {
        View itemView = null;
        int itemType = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // A view is reused only for items of the same view type, so the recycled view is
            // dropped when the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            // getView gets a parent for layout params; one FrameLayout is made on first use and
            // then reused.
            if (parent == null) {
                parent = new FrameLayout(context);
            }
            itemView = listAdapter.getView(i, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    /**
     * True as soon as one visible item has an icon; icons on hidden items don't count.
     */
    public static boolean hasVisibleIcons(MenuBuilder menuBuilder) {
        final int count = menuBuilder.size();
        int i = 0;
        while (i < count) {
            final MenuItem item = menuBuilder.getItem(i);
            if (!item.isVisible() || item.getIcon() == null) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips a header/footer wrapper. Any other adapter must itself be a MenuAdapter, or the cast
     * throws ClassCastException.
     */
    public static MenuAdapter unwrapAdapter(ListAdapter listAdapter) {
        if (listAdapter instanceof HeaderViewListAdapter) {
            return (MenuAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            return (MenuAdapter) listAdapter;
        }
    }

    public Rect getAnchorBounds() {
        return anchorBounds;
    }

    public void setAnchorBounds(Rect anchorBounds) {
        this.anchorBounds = anchorBounds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // Passes 0 while closeMenuOnSubMenuOpened is true, which is always unless a subclass
        // overrides it, and 4 otherwise.
        unwrapAdapter(adapter).menuBuilder.performItemAction((MenuItem) adapter.getItem(position),
                this, closeMenuOnSubMenuOpened() ? 0 : 4);
    }

    /**
     * Presenter members are fixed stubs: id 0, no item action view expanded or collapsed, and
     * initForMenu does nothing.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder parent, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder parent, MenuItemImpl item) {
        return false;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder parent) {
    }
}
