/*
 * Hosts a single AppListFragment, connects the toolbar search to it, lets back collapse the
 * fragment's bottom sheet, and opens the other screens from the options menu.
 */
package weltania.stopapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.weltania.stopapp.activity.SettingsActivity;

import weltania.stopapp.AppListFragment;
import weltania.stopapp.DonateIntents;
import weltania.stopapp.HelpIntents;
import weltania.stopapp.LicenseUtils;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseActivity;

public class MainActivity extends BaseActivity {

    public AppListFragment mainFragment;

    public boolean menuHidden = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.setToolbarTitle(getString(R.string.app_name));

        mainFragment = (AppListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.coordinator_layout);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only on first creation, which avoids duplicates.
        if (mainFragment == null) {
            mainFragment = new AppListFragment();

            FragmentTransaction switcher = getSupportFragmentManager().beginTransaction();
            switcher.add(R.id.coordinator_layout, mainFragment);
            switcher.commit();
        }
    }

    @Override
    public int getLayoutId() {
        // The theme is applied as a side effect whenever the layout id is requested.
        setTheme(R.style.MainTheme);

        return R.layout.activity_main;
    }

    public void resetState() {
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is collapsed first, so back leaves the screen only when the sheet is
        // not expanded.
        if (mainFragment.getSheetState()
                == BottomSheetBehavior.STATE_EXPANDED) {
            mainFragment.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setIconifiedByDefault(false);
        // The search button image and the plate background are removed from the field, which is
        // always expanded.
        ImageView searchIcon = (ImageView) searchView
                .findViewById(R.id.search_button);
        searchIcon.setImageResource(0);
        LinearLayout linearLayout = (LinearLayout) searchView
                .findViewById(R.id.search_plate);
        linearLayout.setBackgroundColor(0);
        // Queries go straight to the fragment's listener, so mainFragment must be set in initView
        // before the menu is created.
        searchView.setOnQueryTextListener(mainFragment.getSearchListener());

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Once a license check succeeds, the donate item is hidden and menuHidden stops further
        // checks. While the app is unlicensed, the check repeats on every menu preparation.
        if (!menuHidden) {
            if (LicenseUtils.isLicensed(this)) {
                menuHidden = true;
                menu.findItem(R.id.action_donate).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                startActivity(new Intent(this, AppListActivity.class));
                break;
            case R.id.action_donate:
                startActivity(DonateIntents.createIntent());
                break;
            case R.id.action_help:
                startActivity(HelpIntents.createIntent());
                break;
            case R.id.action_settings:
                startActivity(SettingsActivity.createStartIntent(null));
                break;
        }

        // The chosen screen is started, and the item is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Background work owned by the fragment is cancelled together with the activity.
        mainFragment.cancelTasks();
    }

}
