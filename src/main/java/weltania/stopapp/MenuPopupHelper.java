/*
 * Builds and shows a popup menu for a MenuModel, anchored to a view or to a touch point. getPopup
 * creates the popup on first use, picking a cascading or standard implementation from the screen
 * size, and reuses it until it is dismissed. onPopupDismissed then clears it, so the next show
 * builds a fresh popup with the current gravity, anchor, callback and icon setting.
 * setForceShowIcon and setCallback also update a live popup, whereas setGravity and setAnchorView
 * only affect the next one created.
 */
package weltania.stopapp;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuPopupHelper {

    public final Context context;
    public final MenuModel menu;
    public final boolean overlapAnchor;
    public final int xOffset;
    public final int styleRes;

    public View anchorView;
    public ShowableListMenu popup;
    public PopupWindow.OnDismissListener dismissListener;
    public BillingService.Callback callback;

    public int gravity = Gravity.START;
    public boolean forceShowIcon;

    public MenuPopupHelper(Context context, MenuModel menu, View anchorView,
                            boolean overlapAnchor, int xOffset) {
        this(context, menu, anchorView, overlapAnchor, xOffset, 0);
    }

    public MenuPopupHelper(Context context, MenuModel menu, View anchorView,
                            boolean overlapAnchor, int xOffset, int styleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overlapAnchor = overlapAnchor;
        this.xOffset = xOffset;
        this.styleRes = styleRes;
    }

    /**
     * Sets the gravity used to place the popup relative to the anchor.
     */
    public void setGravity(int horizontalAlignment) {
        this.gravity = horizontalAlignment;
    }

    /**
     * Sets whether the popup always shows item icons.
     */
    public void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
        if (popup != null) {
            popup.setForceShowIcon(forceShow);
        }
    }

    public final ShowableListMenu createPopup() {
        // getRealSize exists only from API 17, so older versions measure the display with getSize.
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point displaySize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(displaySize);
        } else {
            display.getSize(displaySize);
        }

        // Use the cascading popup when the smaller screen side is wide enough.
        final int smallestWidth = Math.min(displaySize.x, displaySize.y);
        final int minCascadingWidth = context.getResources().getDimensionPixelSize(
                androidx.appcompat.R.dimen.abc_cascading_menus_min_smallest_width);
        // For example, a 1080 by 1920 pixel display gives a smallest width of 1080, which is
        // compared against the AppCompat threshold in pixels.
        final boolean useCascading = smallestWidth >= minCascadingWidth;

        ShowableListMenu menuPopup;
        if (useCascading) {
            // The cascading popup is not given the menu in its constructor; like the standard one,
            // it receives the menu through addMenu below.
            menuPopup = new CascadingPopup(context, anchorView, xOffset,
                    styleRes, overlapAnchor);
        } else {
            menuPopup = new StandardPopup(context, menu, anchorView, xOffset, styleRes, overlapAnchor);
        }

        // Configure the menu popup.
        menuPopup.addMenu(menu);
        // The internal listener routes dismissal to onPopupDismissed, which resets the cached
        // popup.
        menuPopup.setOnDismissListener(internalDismissListener);
        menuPopup.setAnchorView(anchorView);
        menuPopup.setCallback(callback);
        menuPopup.setForceShowIcon(forceShowIcon);
        menuPopup.setGravity(gravity);

        return menuPopup;
    }

    /**
     * Returns the popup used for display, creating it on first use.
     */
    public ShowableListMenu getPopup() {
        if (popup == null) {
            popup = createPopup();
        }
        return popup;
    }

    /**
     * Returns whether a popup is currently shown.
     */
    public boolean isShowing() {
        // Reports showing only when a popup has been built and its isLoading returns true; with no
        // popup it is false.
        return popup != null && popup.isLoading();
    }

    /**
     * Shows this popup at the given location, if not already shown.
     */
    public boolean tryShowAt(int x, int y) {
        // Places the popup around the point (x, y) and marks it as shown from a touch point.
        // Returns false only when no anchor is set.
        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        showAt(x, y, true, true);
        return true;
    }

    /**
     * Show this popup anchored to the specified view, if not already shown.
     */
    public boolean show() {
        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        // Zero offsets with no shifting leave placement to the popup's own anchoring.
        showAt(0, 0, false, false);
        return true;
    }

    public final void showAt(int x, int y, boolean shiftUnderAnchor, boolean setTouchPoint) {
        final ShowableListMenu popup = getPopup();
        popup.setTouchPoint(setTouchPoint);

        if (shiftUnderAnchor) {
            int effectiveGravity = GravityHelper.resolveAbsolute(gravity,
                    ViewHelper.getLayoutDirection(anchorView));
            int xOffset = x;
            // With right gravity, after start and end are resolved against the anchor's layout
            // direction, the offset moves left by the anchor width. For example, x = 300 with a
            // 100 px wide anchor gives 200.
            if ((effectiveGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                xOffset -= anchorView.getWidth();
            }
            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(y);
            // Half of 48 dp in pixels. At density 2.0 this is 48, so the anchor bounds become a 96
            // by 96 pixel square centered on (xOffset, y).
            final int halfSize = (int) (context.getResources().getDisplayMetrics().density * 48F / 2F);
            popup.setAnchorBounds(new Rect(xOffset - halfSize, y - halfSize, xOffset + halfSize, y + halfSize));
        }

        popup.show();
    }

    /**
     * Sets the anchor view for this popup.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Sets the listener to be called when this popup window is dismissed.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Sets the callback handed on to the popup.
     */
    public void setCallback(BillingService.Callback callback) {
        this.callback = callback;
        if (popup != null) {
            popup.setCallback(callback);
        }
    }

    /**
     * Dismisses the popup.
     */
    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Called by a popup when it is dismissed.
     */
    public void onPopupDismissed() {
        // Dropping the reference makes the next getPopup call create a new popup.
        popup = null;

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            onPopupDismissed();
        }
    };

    public void checkAnchor() {
        // show returns false only when no anchor view is set, so that is the only case that
        // throws; a popup that is already showing passes.
        if (!show()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

}
