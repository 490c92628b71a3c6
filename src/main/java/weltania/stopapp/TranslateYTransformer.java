/*
 * Offsets a page vertically by (1 - position) × y_offset pixels: no shift at position 1, one full
 * offset at 0.
 */
package weltania.stopapp;

import android.view.View;

public class TranslateYTransformer implements PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageHeight = page.getResources()
                .getDimensionPixelOffset(io.github.dreierf.materialintroscreen.R.dimen.y_offset);
        page.setTranslationY((1 - position) * pageHeight);
    }
}
