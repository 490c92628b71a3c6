package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Tint setters for a single color, a color state list, or the blend mode.
 */
public interface Tintable {

    void setTint(int tintColor);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);

}
