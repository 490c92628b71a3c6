/*
 * Forwards menu item setters to the androidx SupportMenuItem methods when the item implements that
 * interface, and otherwise to the framework MenuItem methods only on API 26 and above. On older
 * versions a plain MenuItem is left unchanged and the call has no effect. Each static method
 * checks the type first, so support menus work on every API level the support library covers.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

public final class MenuItemCompat {

    /**
     * A plain MenuItem below API 26 keeps its current tint mode.
     */
    public static void setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setIconTintMode(tintMode);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setIconTintMode(tintMode);
        }
    }

    /**
     * Unlike the other setters there is no framework fallback here, since the parameter is the
     * androidx ActionProvider type.
     */
    public static MenuItem setActionProvider(MenuItem item,
                                                    ActionProvider provider) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem)item).setSupportActionProvider(provider);
        } else {
            // Non-support items are returned unchanged, so callers can still chain on the result.
            Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
            return item;
        }
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        // The framework method is called only on API 26 and above.
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setContentDescription(contentDescription);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setContentDescription(contentDescription);
        }
    }

    /**
     * The modifier mask travels with the character in both branches; below API 26 neither reaches
     * a plain MenuItem.
     */
    public static void setAlphabeticShortcut(MenuItem item, char alphaChar,
                                      int alphaModifiers) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setAlphabeticShortcut(alphaChar, alphaModifiers);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }
    }

    public static void setNumericShortcut(MenuItem item, char numericChar,
                                          int numericModifiers) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setNumericShortcut(numericChar, numericModifiers);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setNumericShortcut(numericChar, numericModifiers);
        }
    }

    /**
     * A null tint is passed through unchanged to whichever method is called.
     */
    public static void setIconTintList(MenuItem item, ColorStateList tint) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setIconTintList(tint);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setIconTintList(tint);
        }

    }

    /**
     * Below API 26 a plain MenuItem gets no tooltip and no error is raised.
     */
    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setTooltipText(tooltipText);
        } else if (Build.VERSION.SDK_INT >= 26) {
            item.setTooltipText(tooltipText);
        }
    }
}
