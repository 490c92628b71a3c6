package weltania.stopapp;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;

/**
 * Base for action bar parts that fade in and out. It consumes every touch and hover event, so none
 * reach views behind it.
 */
public abstract class AnimatedActionBarView extends ViewGroup {

    public final Context themedContext;

    public AnimatorCompat currentAnimator;

    public ActionMenuPresenter actionMenuPresenter;
    public ActionMenuView menuView;

    public int contentHeight;

    public final VisibilityListener animListener = new VisibilityListener();

    public boolean touchBlocked;
    public boolean hoverBlocked;

    public AnimatedActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Wrap the context in the popup theme when one is set
        TypedValue outValue = new TypedValue();
        // A resource id of 0 means no popup theme is set, and the plain context is kept.
        if (context.getTheme().
                resolveAttribute(androidx.appcompat.R.attr.actionBarPopupTheme, outValue, true) &&
                outValue.resourceId != 0) {
            themedContext = new ContextThemeWrapper(context, outValue.resourceId);
        } else {
            themedContext = context;
        }
    }

    public abstract void setContentHeight(int height);

    /**
     * Returns the visibility that this View would be if not in the process
     * of being animated out.
     */
    public int getAnimatedVisibility() {
        return currentAnimator != null ? animListener.finalVisibility : getVisibility();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Fades to alpha 1 for VISIBLE and to alpha 0 otherwise. The target visibility is applied only
     * when the fade ends without being cancelled.
     */
    public AnimatorCompat animateVisibility(int visibility, long duration) {
        // Only one visibility animation runs at a time
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if (visibility == VISIBLE) {
            // Alpha is reset to 0 only when the view is not visible yet. An already visible view
            // fades from its current alpha instead of flashing out.
            if (getVisibility() != VISIBLE) {
                setAlpha(0f);
            }

            AnimatorCompat anim = ViewAnimatorCompat.animate(this);
            anim.alpha(1f);
            anim.setDuration(duration);
            // setup records the animator as current, so getAnimatedVisibility reports the target
            // while the fade runs.
            animListener.setup(anim, visibility);
            anim.setListener(animListener);

            return anim;
        } else {
            AnimatorCompat anim = ViewAnimatorCompat.animate(this);
            anim.alpha(0f);
            anim.setDuration(duration);
            animListener.setup(anim, visibility);
            anim.setListener(animListener);
            return anim;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bar height can change with the configuration, so it is re-read from the ActionBar
        // style. It falls back to 0 if unset.
        TypedArray a = getContext().obtainStyledAttributes(null,
                androidx.appcompat.R.styleable.ActionBar, androidx.appcompat.R.attr.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(androidx.appcompat.R.styleable.ActionBar_height, 0));
        a.recycle();

        if (actionMenuPresenter != null) {
            actionMenuPresenter.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Lays out a measured child vertically centred in the given row, starting at x
     * (or ending at x when reverse is set).
     *
     * @param child         Child view to lay out
     * @param x             left edge of the child, or its right edge when reverse is set
     * @param y             top of the allotted row
     * @param contentHeight height of the allotted row
     * @return the child's width, negative when reverse is set
     */
    public int layoutChild(View child, int x, int y, int contentHeight, boolean reverse) {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Centres the child in the row. For a 56 px row and a 24 px child, childTop is y + 16, and
        // odd differences round toward the top.
        int childTop = y + (contentHeight - childHeight) / 2;

        if (reverse) {
            child.layout(x - childWidth, childTop, x, childTop + childHeight);
        } else {
            child.layout(x, childTop, x + childWidth, childTop + childHeight);
        }

        // The width is negative when reversed, so callers can add the result to x in either
        // direction.
        return reverse ? -childWidth : childWidth;
    }

    // Measures the child within availableWidth and returns the width left after it and spacing
    public int measureChild(View child,
                            int availableWidth, int childSpecHeight, int spacing) {
        // AT_MOST lets the child be narrower than the space. For 200 px available, a 120 px child
        // and 16 px spacing, 64 is left, and it never goes below 0.
        child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                childSpecHeight);

        availableWidth -= child.getMeasuredWidth();
        availableWidth -= spacing;
        return Math.max(0, availableWidth);
    }

    public static int computeOffset(int currentOffset,
                                    int toSubtract, boolean isLayoutRtl) {
        // In RTL layouts offsets move leftward, so the amount is subtracted.
        return isLayoutRtl ? currentOffset - toSubtract : currentOffset + toSubtract;
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        // Hover events are always consumed here; once an ENTER goes unhandled,
        // the rest of that hover sequence is not passed on to super.

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            hoverBlocked = false;
        }

        if (!hoverBlocked) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                hoverBlocked = true;
            }
        }

        // The sequence ends here, so the next one starts unblocked
        if (action == MotionEvent.ACTION_HOVER_EXIT ||
                action == MotionEvent.ACTION_CANCEL) {
            hoverBlocked = false;
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch events are always consumed here; once a DOWN goes unhandled,
        // the rest of that gesture is not passed on to super.

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }

        if (!touchBlocked) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                touchBlocked = true;
            }
        }

        // The gesture ends here, so the next one starts unblocked
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            touchBlocked = false;
        }

        return true;
    }

    /**
     * These bypass the setVisibility override, so the listener can change visibility without
     * cancelling the animation that calls it.
     */
    public static void setVisibilityInternal(AnimatedActionBarView view, int visibility) {
        view.superSetVisibility(visibility);
    }

    public static void applyVisibility(AnimatedActionBarView view, int visibility) {
        view.superSetVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // Setting the same visibility does nothing, which leaves a running fade untouched. A real
        // change cancels the fade first.
        if (visibility != getVisibility()) {
            // Cancel any running visibility animation
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            super.setVisibility(visibility);
        }
    }

    // Sets the visibility without cancelling the running animation
    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * One listener is shared by every fade. The canceled flag keeps a cancelled fade from applying
     * its final visibility.
     */
    public class VisibilityListener implements AnimatorListener {
        public boolean canceled = false;
        public int finalVisibility;

        @Override
        public void onAnimationStart(View view) {
            // The view must be visible during any fade, or neither fade-in nor fade-out would be
            // seen.
            setVisibilityInternal(AnimatedActionBarView.this, VISIBLE);
            canceled = false;
        }

        @Override
        public void onAnimationEnd(View view) {
            // A cancelled fade leaves currentAnimator and visibility to the animation that
            // replaced it.
            if (canceled) return;

            currentAnimator = null;
            applyVisibility(AnimatedActionBarView.this, finalVisibility);
        }

        @Override
        public void onAnimationCancel(View view) {
            canceled = true;
        }

        public VisibilityListener setup(AnimatorCompat anim,
                                        int finalVisibility) {
            currentAnimator = anim;
            this.finalVisibility = finalVisibility;
            return this;
        }
    }

}
