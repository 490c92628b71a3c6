/*
 * A CoordinatorLayout behavior that slides a FloatingActionButton down out of view while content
 * scrolls down and slides it back when content scrolls up. onStartNestedScroll accepts only
 * vertical scrolls, so handleNestedScroll, which onNestedScroll delegates to, reacts only to the
 * vertical consumed delta. The isAnimating flag, kept by the hide animation's listener, stops
 * repeated downward scroll events from restarting a hide already under way.
 */
package weltania.stopapp.widget;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private boolean isAnimating = false;

    public ScrollAwareFABBehavior() {
        super();
    }

    /**
     * This (Context, AttributeSet) constructor is the one CoordinatorLayout calls when the
     * behavior is named in a layout's XML; it ignores both arguments.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs){
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        return isVerticalScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean isVerticalScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // An equality test rather than a bit test, so a scroll reporting both axes at once is
        // rejected, as is a horizontal one.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed,
            int dyConsumed, int dxUnconsumed, int dyUnconsumed){
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed starts a hide only when none is running: 12 then 12 again starts
        // one hide, and the second event does nothing. Any negative value starts show again, even
        // when the button is already shown; zero does nothing.
        if (dyConsumed > 0 && !isAnimating) {
            hide(child);
        } else if (dyConsumed < 0) {
            show(child);
        }
    }

    private void hide(FloatingActionButton view) {
        ViewCompat.animate(view)
                .translationY(view.getHeight() + getBottomMargin(view))
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isAnimating = false;
                    }
                })
                .start();
    }

    private void show(FloatingActionButton view) {
        ViewCompat.animate(view)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    private int getBottomMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Any other kind of layout params counts as no margin, so the hide then moves the button
        // by its height alone.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        } else
            return 0;
    }
}
