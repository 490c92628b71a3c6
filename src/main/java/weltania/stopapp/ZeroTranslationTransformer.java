/*
 * Page transformer that keeps every page at zero vertical translation, whatever its scroll
 * position.
 */
package weltania.stopapp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZeroTranslationTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        view.setTranslationY(0);
    }
}
