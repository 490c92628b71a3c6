/*
 * Builds an animator that drives a RevealTarget's REVEAL_INFO property toward a new centre and
 * radius, and a listener that forwards animation start and end to the target. On Lollipop and
 * later, that property animator is played together with a platform circular reveal on the same
 * view inside one AnimatorSet.
 */
package weltania.stopapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {

    public static Animator createRevealAnimator(final RevealTarget target, float centreX,
                                                float centreY, float radius) {
        final ObjectAnimator animator = ObjectAnimator.ofObject(
                target, RevealTarget.RevealProperty.REVEAL_INFO, RevealTarget.RevealEvaluator.EVALUATOR,
                new RevealTarget.RevealInfo(centreX, centreY, radius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The target's current RevealInfo gives the circular reveal its start radius, so it
            // must be set before this call. On these versions the target must also be a View, or
            // the cast fails.
            RevealTarget.RevealInfo info = target.getRevealInfo();
            if (info == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                    (View) target, (int) centreX, (int) centreY, info.radius, radius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, revealAnimator);
            return set;
        } else {
            return animator;
        }
    }

    public static Animator.AnimatorListener createRevealListener(final RevealTarget target) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.onRevealEnd();
            }
        };
    }
}
