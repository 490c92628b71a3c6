/*
 * Slide holder whose view enters and exits with vertical translation transformers and rests
 * untranslated while idle.
 */
package weltania.stopapp;

import android.view.View;

public class ItemViewHolder extends IntroSlide {

    public ItemViewHolder(View itemView) {
        super(itemView);

        setEnterTransformer(new TranslateYTransformer());
        setIdleTransformer(new ZeroTranslationTransformer());
        setExitTransformer(new TranslateYTransformer2());
    }

}
