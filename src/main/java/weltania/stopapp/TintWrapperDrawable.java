/*
 * Wraps another drawable and adds tinting to it. Drawing, sizing, state, level, bounds and
 * animation callbacks are forwarded to the wrapped drawable. The tint list and mode live in a
 * TintState; on each state change the color the list picks for that state becomes a color filter
 * on the wrapped drawable. The TintState also keeps the wrapped drawable's constant state, so the
 * resources constructor can rebuild the wrapper from it, and mutate gives the wrapper a TintState
 * of its own.
 */
package weltania.stopapp;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class TintWrapperDrawable extends Drawable implements Drawable.Callback, DrawableHolder, Tintable {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Most methods call this without a null check, so it must be set before drawing, sizing or
     * state changes.
     */
    public Drawable wrappedDrawable;

    /**
     * Mode and color last applied as a filter, valid only while tintFilterSet is true;
     * applyTintFilter compares against them to skip updates that would change nothing.
     */
    public PorterDuff.Mode tintMode;

    public int currentTintColor;

    public TintState tintState;

    public boolean tintFilterSet;
    /**
     * Set by the first mutate, so later calls return at once.
     */
    public boolean mutated;

    /**
     * Rebuilds a wrapper from a saved TintState by creating a new wrapped drawable from the
     * constant state stored in it.
     */
    public TintWrapperDrawable(TintState state, Resources resources) {
        tintState = state;
        initDrawable(resources);
    }

    public TintWrapperDrawable(Drawable drawable) {
        // tintState is still null here, so the new state is built from null.
        tintState = createTintState();
        setDrawable(drawable);
    }

    @Override
    public final Drawable getDrawable() {
        return wrappedDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        // Example: if the wrapper, the tint state and the wrapped drawable report 0x1, 0x4 and
        // 0x200, the result is 0x205.
        return super.getChangingConfigurations()
                | (tintState != null ? tintState.getChangingConfigurations() : 0)
                | wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        // The changing-configurations mask is refreshed before the state is returned, so a
        // drawable built from it keeps the same mask.
        if (tintState != null && tintState.canApplyTint()) {
            tintState.changingConfigurations = getChangingConfigurations();
            return tintState;
        }
        return null;
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public final void setDrawable(Drawable layerDrawable) {
        // The old drawable's callback is cleared so it no longer invalidates this wrapper.
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = layerDrawable;

        if (layerDrawable != null) {
            layerDrawable.setCallback(this);

            // Copies visibility, state, level and bounds from the new drawable; setState also
            // reapplies the tint filter, and setBounds sends the same bounds back through
            // onBoundsChange.
            setVisible(layerDrawable.isVisible(), true);
            setState(layerDrawable.getState());
            setLevel(layerDrawable.getLevel());
            setBounds(layerDrawable.getBounds());

            if (tintState != null) {
                // Keeps the stored constant state in step with the new drawable, so
                // getConstantState rebuilds it and not the old one.
                tintState.constantState = layerDrawable.getConstantState();
            }
        }

        invalidateSelf();
    }

    public boolean canApplyTint() {
        return true;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return wrappedDrawable.isAutoMirrored();
    }

    @Override
    public boolean isStateful() {
        final ColorStateList tintList =
                (canApplyTint() && tintState != null) ? tintState.tintList : null;
        // Stateful when the tint list changes color with state or the wrapped drawable is
        // stateful, so state changes reach applyTintFilter.
        return (tintList != null && tintList.isStateful()) || wrappedDrawable.isStateful();
    }

    /**
     * Returns true only when a new filter was set. Example: with a list giving red when pressed
     * and gray by default, pressing sets a red filter and returns true, and a later state with the
     * same color and mode returns false and keeps the filter; with no list or no mode the filter
     * is cleared and false is returned.
     */
    public final boolean applyTintFilter(int[] state) {
        if (!canApplyTint()) return false;

        final TintState tintState = this.tintState;
        final ColorStateList tintList = tintState.tintList;
        final PorterDuff.Mode tintMode = tintState.tintMode;

        if (tintList != null && tintMode != null) {
            final int color = tintList.getColorForState(state, tintList.getDefaultColor());
            if (!tintFilterSet || color != currentTintColor || tintMode != this.tintMode) {
                setColorFilter(color, tintMode);
                currentTintColor = color;
                this.tintMode = tintMode;
                tintFilterSet = true;
                return true;
            }
        } else {
            tintFilterSet = false;
            clearColorFilter();
        }
        return false;
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    @Override
    public Drawable mutate() {
        // For a plain Drawable super.mutate returns this, so the body runs on the first call; it
        // replaces the shared TintState with one built from it, mutates the wrapped drawable and
        // stores its new constant state.
        if (!mutated && super.mutate() == this) {
            tintState = createTintState();

            if (wrappedDrawable != null) {
                wrappedDrawable.mutate();
            }

            if (tintState != null) {
                tintState.constantState =
                        wrappedDrawable != null ? wrappedDrawable.getConstantState() : null;
            }
            mutated = true;
        }
        return this;
    }

    public final TintState createTintState() {
        return new TintState(tintState);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Keeps the wrapped drawable's bounds equal to the wrapper's.
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    public boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The wrapped drawable's animation frames are scheduled as the wrapper's own, so they
        // reach the wrapper's host.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        wrappedDrawable.setAutoMirrored(mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(final int[] stateSet) {
        final boolean handled = wrappedDrawable.setState(stateSet);
        // The wrapped drawable takes the state first and the tint is updated after it; a change in
        // either is reported.
        return applyTintFilter(stateSet) || handled;
    }

    @Override
    public void setTint(int tintColor) {
        // A single color becomes a one-color list, so the same filter applies in every state.
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        tintState.tintList = tintList;
        // The filter is reapplied at once for the current state, so the new tint shows without
        // waiting for a state change.
        applyTintFilter(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        tintState.tintMode = tintMode;
        applyTintFilter(getState());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    public final void initDrawable(Resources res) {
        // With no saved constant state nothing is created and the wrapped drawable stays null.
        if (tintState != null && tintState.constantState != null) {
            final Drawable dr = tintState.constantState.newDrawable(res);
            setDrawable(dr);
        }
    }
}
