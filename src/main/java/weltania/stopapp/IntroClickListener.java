/*
 * Click handler for an intro slide's action button that ties the slide's callback to page moves in
 * the MaterialIntroActivity.
 */
package weltania.stopapp;

import android.view.View;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class IntroClickListener implements View.OnClickListener
{
    public final IntroSlide callback;
    public final MaterialIntroActivity activity;
    
    public IntroClickListener(final MaterialIntroActivity activity, final IntroSlide callback) {
        this.activity = activity;
        this.callback = callback;
    }
    
    /**
     * Runs the slide's action before the activity moves to the next slide.
     */
    public void onClick(final View view) {
        this.callback.onActionClicked();
        // If onActionClicked throws, this line is not reached and the page stays put.
        this.activity.moveToNextPage();
    }
}
