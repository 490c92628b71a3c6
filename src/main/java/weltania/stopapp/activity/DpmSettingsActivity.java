/*
 * Hosts the device policy settings screen under a toolbar title, and adds the settings fragment to
 * the content frame.
 */
package weltania.stopapp.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import weltania.stopapp.R;
import weltania.stopapp.base.BaseActivity;
import weltania.stopapp.fragment.DpmSettingsFragment;

public class DpmSettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dpmsettings;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.settings_activity_title));

        // After recreation the fragment manager has already restored the fragment, so the check
        // stops a second copy from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            DpmSettingsFragment fragment = DpmSettingsFragment.newInstance();
            FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
            ftm.add(R.id.contentFrame, fragment);
            ftm.commit();
        }
    }
}
