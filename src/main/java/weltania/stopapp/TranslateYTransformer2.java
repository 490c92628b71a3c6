/*
 * Shifts a page vertically by a dimension scaled by ratio, for example 100 px at ratio -0.5 gives
 * -50 px.
 */
package weltania.stopapp;

import android.view.View;

public class TranslateYTransformer2 implements PageTransformer {

    @Override
    public void transformPage(View page, float ratio) {
        int offset = page.getResources().getDimensionPixelOffset(io.github.dreierf.materialintroscreen.R.dimen.y_offset);
        page.setTranslationY(offset * ratio);
    }

}
