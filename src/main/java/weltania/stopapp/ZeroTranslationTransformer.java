package weltania.stopapp;

import android.view.View;

/**
 * Keeps every page at zero vertical offset whatever its position.
 */
public class ZeroTranslationTransformer implements ViewTransformer {
    @Override
    public void transformPage(View view, float position) {
        view.setTranslationY(0);
    }
}
