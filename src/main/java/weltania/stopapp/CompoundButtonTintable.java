/*
 * Contract for views whose compound-button drawable takes a color state list tint and a blend
 * mode.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface CompoundButtonTintable {

    void setSupportButtonTintList(ColorStateList tint);

    void setSupportButtonTintMode(PorterDuff.Mode tintMode);

}
