/*
 * Runs the first-run flow. onCreate builds a presenter that hands itself back through attach, adds
 * the single mode-choice slide and sends the next button to an IntroClickListener. The presenter
 * is started and stopped with the activity's visibility, and passing the last slide replaces this
 * screen with MainActivity.
 */
package com.weltania.stopapp.activity;

import android.content.Intent;
import android.os.Bundle;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import weltania.stopapp.ChoicePreferenceFragment;
import weltania.stopapp.FreezeController;
import weltania.stopapp.IntroClickListener;
import weltania.stopapp.IntroPresenter;
import weltania.stopapp.IntroSlide;
import weltania.stopapp.OptionListener;
import weltania.stopapp.PresenterHost;
import weltania.stopapp.activity.MainActivity;

/**
 * The first-run screen, opened while no way of freezing is chosen (SetupState): the user picks one
 * of the modes that ChoicePreferenceFragment lists, and moving on opens the home grid with it.
 */
public class IntroActivity extends MaterialIntroActivity implements PresenterHost, IntroSlide {

    public OptionListener presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not kept here: presenter is only filled when attach is called, and
        // onStart dereferences it, so attach must have run by then.
        new IntroPresenter(this, this);
        addSlide(new ChoicePreferenceFragment());
        nextButton.setOnClickListener(new IntroClickListener(this, this));
    }

    @Override
    public void attach(OptionListener listener) {
        presenter = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    /**
     * Takes up the mode that the user chose; with none chosen the home grid sends the user back.
     */
    @Override
    public void onActionClicked() {
        FreezeController.init(this);
    }

    @Override
    public void onLastSlidePassed() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the intro off the back stack, so Back from the home grid does not come
        // here again.
        finish();
    }
}
