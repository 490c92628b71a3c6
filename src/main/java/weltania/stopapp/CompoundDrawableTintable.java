/*
 * Declares two calls that set a tint colour list and a Porter-Duff tint mode for compound
 * drawables.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface CompoundDrawableTintable {

    void setSupportCompoundDrawablesTintList(ColorStateList tint);

    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
