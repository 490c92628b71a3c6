package weltania.stopapp.activity;

import android.os.Bundle;

import weltania.stopapp.R;
import weltania.stopapp.SettingsFragment;
import weltania.stopapp.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.settings_activity_title));

        // Uses replace, not add, so content_frame holds one SettingsFragment even when the
        // activity is recreated.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
