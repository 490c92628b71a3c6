/*
 * Adds tick marks to the progress-bar helper for a SeekBar. It reads the thumb, the tick-mark
 * drawable and the tick tint attributes from the AppCompatSeekBar styleable, then tints the tick
 * drawable. updateDrawableState, drawTickMarks and jumpDrawablesToCurrentState each take the seek
 * bar's current state or a canvas and act only on the tick drawable, drawing one tick per step.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;

/**
 * Set tint for SeekBar.
 *
 */
public class SeekBarTintHelper extends ProgressBarHelper {
    public Drawable tickMark;
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    /**
     * These flags record that a tint attribute was present, so the tint is applied even when the
     * list or mode itself is null.
     */
    public boolean hasTickTint = false;
    public boolean hasTickTintMode = false;
    public final SeekBar seekBar;

    public SeekBarTintHelper(SeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    public void setTickMark(Drawable tickMark) {
        Drawable oldTickMark = this.tickMark;
        if (oldTickMark != null) {
            // Clearing the old drawable's callback stops it from invalidating the seek bar after
            // it is replaced.
            oldTickMark.setCallback(null);
        }

        this.tickMark = tickMark;
        if (tickMark != null) {
            // With the seek bar as its callback, the tick drawable's invalidations and animations
            // redraw the seek bar.
            tickMark.setCallback(this.seekBar);
            DrawableHelper.applyTint(tickMark, ViewHelper.getTintList(this.seekBar));
            if (tickMark.isStateful())
                tickMark.setState(this.seekBar.getDrawableState());
            this.applyTickTint();
        }
        this.seekBar.invalidate();
    }

    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);
        StyledAttributes styledAttrs = StyledAttributes.obtainStyledAttributes(this.seekBar.getContext(), attrs,
                R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        ViewHelper.saveAttributes(this.seekBar,
                this.seekBar.getContext(), R.styleable.AppCompatSeekBar, attrs,
                styledAttrs.getTypedArray(), defStyleAttr, 0);

        Drawable drawable = styledAttrs.getDrawable(
                R.styleable.AppCompatSeekBar_android_thumb);
        if (drawable != null) {
            this.seekBar.setThumb(drawable);
        }
        // setTickMark runs before the tick tint attributes are read, so its applyTickTint call
        // still sees the earlier values; the applyTickTint call after recycle applies the values
        // just loaded.
        this.setTickMark(styledAttrs.getTickMarkDrawable(
                R.styleable.AppCompatSeekBar_tickMark));

        if (styledAttrs.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
            // The current tickTintMode is passed to parseTintMode as its fallback.
            this.tickTintMode = TintUtils.parseTintMode(
                    styledAttrs.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1), this.tickTintMode);
            this.hasTickTintMode = true;
        }
        if (styledAttrs.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
            this.tickTintList = styledAttrs.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
            this.hasTickTint = true;
        }
        styledAttrs.recycle();
        this.applyTickTint();
    }

    public final void applyTickTint() {
        if (this.tickMark != null
                && (this.hasTickTint || this.hasTickTintMode)) {
            // mutate gives the drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource; the wrapped result replaces the field.
            this.tickMark = DrawableHelper.wrap(this.tickMark.mutate());

            if (this.hasTickTint) {
                DrawableHelper.setTintList(this.tickMark, this.tickTintList);
            }

            if (this.hasTickTintMode) {
                DrawableHelper.setTintMode(this.tickMark, this.tickTintMode);
            }

            // The seek bar's state is set again on the wrapped drawable so that state-dependent
            // tint colours match it.
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public void updateDrawableState() {
        Drawable tickMark = this.tickMark;
        // setState returns true only when the change alters the drawable's appearance, so the seek
        // bar is invalidated only in that case.
        if (tickMark != null && tickMark.isStateful()
                && tickMark.setState(this.seekBar.getDrawableState())) {
            this.seekBar.invalidateDrawable(tickMark);
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            // The max value counts the steps; a max of 0 or 1 draws no ticks.
            int count = this.seekBar.getMax();
            if (count > 1) {
                int w = this.tickMark.getIntrinsicWidth();
                int h = this.tickMark.getIntrinsicHeight();
                // A negative intrinsic size falls back to a half-size of 1, giving a 2-pixel
                // bound; the bounds are centred on the origin, so each tick is centred on its
                // position.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;
                this.tickMark.setBounds(-halfW, -halfH, halfW, halfH);

                // Example: width 220, left and right padding 10 each, and max 4 give spacing 200 /
                // 4 = 50, so ticks are drawn at x = 10, 60, 110, 160 and 210, centred vertically.
                float spacing = (float) (this.seekBar.getWidth() - this.seekBar.getPaddingLeft()
                        - this.seekBar.getPaddingRight()) / count;
                // restoreToCount undoes the translations below, so later drawing on the canvas is
                // not shifted.
                int saveCount = canvas.save();
                canvas.translate((float) this.seekBar.getPaddingLeft(),
                        (float) (this.seekBar.getHeight() / 2));

                // The bound is inclusive because count steps need count + 1 ticks, one at each
                // end.
                for (int i = 0; i <= count; ++i) {
                    this.tickMark.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }

                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void jumpDrawablesToCurrentState() {
        if (this.tickMark != null) {
            // This skips any running state-change animation of the tick drawable.
            this.tickMark.jumpToCurrentState();
        }
    }

}
