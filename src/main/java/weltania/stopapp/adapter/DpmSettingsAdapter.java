package weltania.stopapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.science.baserecyclerviewadapter.base.ViewHolder;

import java.util.List;

import weltania.stopapp.BaseItemAdapter;
import weltania.stopapp.R;
import weltania.stopapp.bean.AppInfo;

public class DpmSettingsAdapter extends BaseItemAdapter {

    private AppListAdapter.CheckedChangeListener checkedListener;

    public DpmSettingsAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Object data, int position) {
        bindAppItem(holder, (List) data, position);
    }

    public void bindAppItem(ViewHolder holder, List<AppInfo> list, int position) {
        AppInfo appInfo = list.get(position);

        TextView appLabel = (TextView) holder.do__5(R.id.tv_app_name);
        ImageView appIcon = (ImageView) holder.do__5(R.id.iv_app_icon);
        holder.do__7(R.id.tv_app_package_name, appInfo.getAppPackageName());
        appLabel.setText(appInfo.getAppName());
        if (appInfo.getAppIcon() != null)
            appIcon.setImageBitmap(appInfo.getAppIcon());

        SwitchCompat appSwitch = (SwitchCompat) holder.do__5(R.id.sw_select_apps);
        appSwitch.setOnCheckedChangeListener(null);
        appSwitch.setChecked(appInfo.isEnable() == 1);
        appSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (checkedListener != null)
                checkedListener.onCheckedChanged(appInfo, position, isChecked);
        });
    }

    public void setCheckedChangeListener(AppListAdapter.CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_dpm;
    }

}
