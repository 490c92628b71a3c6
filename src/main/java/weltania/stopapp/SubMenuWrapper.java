/*
 * Adapts a SupportSubMenu to the native SubMenu interface by forwarding each call to it. Setters
 * return this wrapper instead of the delegate's result, so chained calls keep working on the
 * native type. getItem passes the delegate's item through the inherited wrapMenuItem.
 */
package weltania.stopapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Wraps a {@link SupportSubMenu} so that the
 * native {@link SubMenu} class instantiates wrapped support {@code MenuItem}s.
 */
public class SubMenuWrapper extends MenuWrapper implements SubMenu {
    /**
     * The same object also goes to the superclass; this typed copy serves the submenu-only calls.
     */
    public final SupportSubMenu subMenu;

    public SubMenuWrapper(Context context, SupportSubMenu object) {
        super(context, object);
        subMenu = object;
    }

    @Override
    public void clearHeader() {
        subMenu.clearHeader();
    }

    @Override
    public MenuItem getItem() {
        // Wrapping here lets callers get a native MenuItem instead of the support item.
        return wrapMenuItem(subMenu.getItem());
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        subMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        subMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        subMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        subMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        subMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        subMenu.setIcon(icon);
        return this;
    }
}
