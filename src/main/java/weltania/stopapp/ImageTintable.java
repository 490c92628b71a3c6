/*
 * Contract for views whose image tint list and tint blend mode can each be set and read back.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface ImageTintable {
    void setSupportImageTintList(ColorStateList tintList);

    ColorStateList getSupportImageTintList();

    void setSupportImageTintMode(PorterDuff.Mode tintMode);

    PorterDuff.Mode getSupportImageTintMode();
}
