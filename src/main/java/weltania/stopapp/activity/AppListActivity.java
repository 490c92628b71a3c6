/*
 * Hosts the tabbed app list and also serves as a picker when started through launchForResult,
 * which sets a boolean extra that isGetAppMode later reads.
 */
package weltania.stopapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import weltania.stopapp.AppListContract;
import weltania.stopapp.R;
import weltania.stopapp.TabPagerAdapter;
import weltania.stopapp.base.BaseActivity;

public class AppListActivity extends BaseActivity implements AppListContract.AppListView {

    private static final String EXTRA_GET_APP = "extra_get_app";

    public TabLayout tabLayout;

    /**
     * Marks the launch so that isGetAppMode returns true. Callers in this package then read the
     * picked app's name, package and icon from the result data.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AppListActivity.class);
        intent.putExtra(EXTRA_GET_APP, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isGetAppMode() {
        // False when there is no intent or the extra is absent, so a plain start shows the normal
        // list.
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_GET_APP, false);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.setToolbarTitle(getString(R.string.title_app_list));
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snack_bar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.appList_view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applist;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
