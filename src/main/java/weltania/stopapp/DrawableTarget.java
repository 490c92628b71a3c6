/*
 * Contract for a target that exposes a radius, a revealed flag, settable bounds and a background
 * drawable.
 */
package weltania.stopapp;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    float getRadius();

    boolean isRevealed();

    void setBounds(int left, int top, int right, int bottom);

    void setBackground(Drawable drawable);
}
