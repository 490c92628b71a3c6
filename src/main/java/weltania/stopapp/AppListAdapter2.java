/*
 * Backs a RecyclerView list of AppPurchaseInfo entries, one inflated card per entry. setItems
 * replaces the list and redraws it, and onBindViewHolder hands each entry to its holder. The
 * holder then loads the entry into the card with an AppInfoLoadTask and makes a tap open the
 * app-delegation screen for that package inside this same app.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> {

    public final List<AppPurchaseInfo> items = new ArrayList<>();
    public final Context context;

    public AppListAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(com.catchingnow.delegatedscopesmanager.R.layout.dsm_card_app_list, parent, false);
        return new AppViewHolder(viewGroup);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the entries, so later changes to the caller's list never reach the adapter unnoticed;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<weltania.stopapp.AppPurchaseInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public final ViewGroup container;
        public AsyncTask loadTask;

        public AppViewHolder(ViewGroup itemView) {
            super(itemView);
            container = itemView;
        }

        /**
         * Holders are reused while scrolling, so cancelling the previous load stops a slower task
         * for an earlier entry from filling this card with stale data.
         */
        public final void bindItem(final AppPurchaseInfo appPurchaseInfo) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new AppInfoLoadTask(container)
                    .execute(appPurchaseInfo);
            // setPackage limits the intent to this app, so the action resolves only to one of its
            // own activities.
            container.setOnClickListener(v ->
                    context.startActivity(new Intent("android.app.develop.action.APP_DELEGATION_AUTH")
                            .putExtra(Intent.EXTRA_PACKAGE_NAME, appPurchaseInfo.appInfo.packageName)
                            .setPackage(context.getPackageName()))
            );
        }
    }
}
