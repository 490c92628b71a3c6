/*
 * Sets the help screen's title and places a HelpFragment in the help container.
 */
package weltania.stopapp.activity;

import android.os.Bundle;

import weltania.stopapp.R;
import weltania.stopapp.base.BaseActivity;
import weltania.stopapp.fragment.HelpFragment;

/** The help screen: hosts {@link HelpFragment}. */
public class HelpActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.aboutactivity_app_help));
        // After recreation the fragment manager restores the fragment that was already there, so a
        // new one is added only on a fresh start, and the restored one is not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.help_container, new HelpFragment())
                    .commit();
        }
    }
}
