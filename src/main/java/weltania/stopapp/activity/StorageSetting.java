/*
 * Shows SettingsFragment under a toolbar titled with the custom-shortcut label, using the
 * framework fragment manager rather than the support one.
 */
package weltania.stopapp.activity;

import android.os.Bundle;

import weltania.stopapp.R;
import weltania.stopapp.SettingsFragment;
import weltania.stopapp.base.BaseActivity;

public class StorageSetting extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.menu_feature_custom_shortcut));

        getFragmentManager().beginTransaction().replace(R.id.container,
                new SettingsFragment()).commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_toolbar_content;
    }

}
