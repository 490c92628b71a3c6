/*
 * An intro slide whose entry slides along Y, whose resting translation is zero, and which shakes
 * on error.
 */
package weltania.stopapp;

import android.view.View;

public class ShakeSlideFragment extends IntroSlide {

    public ShakeSlideFragment(View view) {
        super(view);
        setEnterTranslation(new TranslateYTransformer2());
        setDefaultTranslation(new ZeroTranslationTransformer());
        setErrorAnimation(io.github.dreierf.materialintroscreen.R.anim.shake_it);
    }

}
