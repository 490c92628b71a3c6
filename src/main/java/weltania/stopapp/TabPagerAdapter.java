package weltania.stopapp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.fragment.AppListTabFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Position 0 is disabled apps and 1 is all apps. getItem hands the same position to
        // AppListTabFragment, so titles and pages must stay in this order.
        titles.add(context.getString(R.string.title_disabled_apps));
        titles.add(context.getString(R.string.title_all_apps));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on every call.
        return AppListTabFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
