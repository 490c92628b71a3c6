/*
 * Declares a getter and setter pair for reading and replacing a held Drawable.
 */
package weltania.stopapp;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
