package moe.shizuku.support.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import weltania.stopapp.AnimationDelegate;

/**
 * Linear layout with an animatable position property.
 *
 * @see AnimationDelegate
 */

public class AnimationLinearLayout extends LinearLayout {
    /**
     * Set by the field initializer once the LinearLayout constructor has returned, before any
     * layout pass can call onSizeChanged.
     */
    private AnimationDelegate animationDelegate = new AnimationDelegate(this);

    public AnimationLinearLayout(Context context) {
        this(context, null);
    }

    public AnimationLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The shorter constructors all chain here, using null attrs and 0 styles by default.
     */
    public AnimationLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keep this super call ahead of the delegate call so the view's size is current when the
        // delegate sees it.
        super.onSizeChanged(w, h, oldw, oldh);
        animationDelegate.onSizeChanged(w, h, oldw, oldh);
    }

    public float getPosition() {
        return animationDelegate.getPosition();
    }

    public void setPosition(float position) {
        animationDelegate.setPosition(position);
    }
}
