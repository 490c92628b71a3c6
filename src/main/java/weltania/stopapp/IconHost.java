/*
 * Contract for a view that shows an icon; callers can size it, pad it and swap its drawable.
 */
package weltania.stopapp;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface IconHost {

    void setSize(int width, int height);

    void setPadding(int left, int top, int right, int bottom);

    boolean isShown();

    View getView();

    void setIcon(Drawable icon);

    Drawable getIcon();

    boolean hasIcon();

}
