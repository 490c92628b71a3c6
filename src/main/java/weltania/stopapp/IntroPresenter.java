package weltania.stopapp;

import com.weltania.stopapp.activity.IntroActivity;

public class IntroPresenter implements OptionListener {

    /**
     * Only registers with the host; start and stop do nothing.
     */
    public IntroPresenter(IntroActivity activity, PresenterHost host) {
        host.attach(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

}
