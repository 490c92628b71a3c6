/*
 * Holds a view's overlay, taken once when the wrapper is built, and adds or removes drawables on
 * it so they draw on top of the view's content.
 */
package weltania.stopapp;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class ViewOverlayWrapper {
    public final ViewOverlay overlay;

    public ViewOverlayWrapper(View view) {
        this.overlay = view.getOverlay();
    }

    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }
}
