package weltania.stopapp;

/**
 * A first-run slide's action, run when the user moves on from it.
 */
public interface IntroSlide {

    void onActionClicked();
}
