/*
 * Fixes the item type of LoadMoreAdapter to AppInfo and stays abstract, so concrete subclasses
 * supply the remaining behaviour.
 */
package weltania.stopapp;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

public abstract class AppInfoAdapter extends LoadMoreAdapter<AppInfo> {

    public AppInfoAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

}
