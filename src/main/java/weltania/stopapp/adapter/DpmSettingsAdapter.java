/*
 * Binds one row per app in a load-more list, showing the app's name, package name and icon, with a
 * switch that mirrors the app's enable flag. bindItem fills in a missing icon and then delegates
 * to bindAppItem. Switch toggles are forwarded, with the row's app and position, to a single
 * listener set from outside. bindContentViewHolder is left empty, so rows are drawn only through
 * bindItem.
 */
package weltania.stopapp.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weltania.stopapp.LoadMoreAdapter;
import weltania.stopapp.R;
import weltania.stopapp.SimpleViewHolder;
import weltania.stopapp.bean.AppInfo;

public class DpmSettingsAdapter extends LoadMoreAdapter<AppInfo> {

    /**
     * Set through setCheckedChangeListener. It may stay null, in which case switch toggles are
     * dropped.
     */
    private AppListAdapter.CheckedChangeListener checkedListener;

    public DpmSettingsAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void bindItem(SimpleViewHolder holder, List<AppInfo> data, int position) {
        // icons are loaded as rows are bound, as in AppListAdapter
        AppInfo app = data.get(position);
        // The loaded icon is stored on the AppInfo, so when this row is bound again getAppIcon is
        // no longer null and no second load happens.
        if (app.getAppIcon() == null) app.setAppIcon(AppListAdapter.loadIcon(context, app.getAppPackageName()));
        bindAppItem(holder, data, position);
    }

    public void bindAppItem(SimpleViewHolder holder, List<AppInfo> list, int position) {
        AppInfo appInfo = list.get(position);

        TextView appLabel = holder.findView(R.id.tv_app_name);
        ImageView appIcon = holder.findView(R.id.iv_app_icon);
        holder.setText(R.id.tv_app_package_name, appInfo.getAppPackageName());
        appLabel.setText(appInfo.getAppName());
        if (appInfo.getAppIcon() != null)
            appIcon.setImageBitmap(appInfo.getAppIcon());

        SwitchCompat appSwitch = holder.findView(R.id.sw_select_apps);
        // The old listener is removed before setChecked. Otherwise setting the state of a recycled
        // view would report a toggle the user never made, possibly for the previous row's app.
        appSwitch.setOnCheckedChangeListener(null);
        // Only an enable value of exactly 1 shows as on; any other value shows as off.
        appSwitch.setChecked(appInfo.isEnable() == 1);
        // The lambda captures this row's appInfo and position at bind time, and those are what the
        // listener receives.
        appSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (checkedListener != null)
                checkedListener.onCheckedChanged(appInfo, position, isChecked);
        });
    }

    public void setCheckedChangeListener(AppListAdapter.CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.item_dpm;
    }

    @Override
    public void bindContentViewHolder(SimpleViewHolder holder, List<AppInfo> items, int position) {
    }

}
