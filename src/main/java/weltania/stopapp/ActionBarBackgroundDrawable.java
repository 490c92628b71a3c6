/*
 * Draws an action bar container's background by handing each call to the container's own
 * background drawables, chosen by its split state. When the container is split, only the split
 * background is drawn and gives the outline. Otherwise the main background is drawn, with the
 * stacked background on top when the container is stacked, and the outline comes from the main
 * background alone. Alpha and color filter calls are ignored.
 */
package weltania.stopapp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {

    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer container) {
        this.container = container;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.container.mIsSplit) {
            if (this.container.mSplitBackground != null) {
                this.container.mSplitBackground.draw(canvas);
            }
        } else {
            if (this.container.mBackground != null) {
                this.container.mBackground.draw(canvas);
            }
            if (this.container.mStackedBackground != null && this.container.mIsStacked) {
                this.container.mStackedBackground.draw(canvas);
            }
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Opacity is reported as unknown because what gets drawn depends on which delegate
        // drawables are present.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void getOutline(Outline outline) {
        if (this.container.mIsSplit) {
            if (this.container.mSplitBackground != null)
                this.container.mSplitBackground.getOutline(outline);
        } else {
            if (this.container.mBackground != null) this.container.mBackground.getOutline(outline);
        }
    }
}
