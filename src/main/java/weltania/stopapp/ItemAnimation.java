package weltania.stopapp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The animation a row plays the first time it shows: a fade in.
 */
public class ItemAnimation {

    public Animator[] getAnimators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
    }
}
