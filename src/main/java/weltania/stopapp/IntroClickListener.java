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
     * Runs the slide's action before calling w() on the activity.
     */
    public void onClick(final View view) {
        this.callback.onActionClicked();
        this.activity.w();
    }
}
