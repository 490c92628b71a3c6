package moe.shizuku.support.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import weltania.stopapp.AnimationDelegate;

/**
 * Frame layout with an animatable position property.
 *
 * @see AnimationDelegate
 */

public class AnimationFrameLayout extends FrameLayout {
    /**
     * Created by the field initializer, which runs after the FrameLayout constructor returns;
     * onSizeChanged only arrives later, during layout, so the delegate is set by then.
     */
    private AnimationDelegate animationDelegate = new AnimationDelegate(this);

    public AnimationFrameLayout(Context context) {
        this(context, null);
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor ends here, passing null attrs and 0 for defStyle and defStyleRes
     * when they aren't given.
     */
    public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first, so the view has taken the new size before the delegate gets it.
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
