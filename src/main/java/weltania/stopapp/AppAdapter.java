/*
 * Binds the home grid's cells from AppInfo and reads the selection from the fragment's presenter,
 * so selection state lives there and not in the adapter. Taps and long taps go to the shared item
 * listener.
 */
package weltania.stopapp;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

/**
 * The home grid's adapter: an icon and a label a cell, frozen apps greyed out, selected apps
 * highlighted. Its filter narrows the shown apps by label or package.
 */
public class AppAdapter extends FilterableAppAdapter {

    public final AppListFragment fragment;

    public AppAdapter(AppListFragment fragment, Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fragment = fragment;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.item_app;
    }

    @Override
    public void bindItem(SimpleViewHolder holder, List<AppInfo> items, int position) {
        AppInfo app = items.get(position);
        holder.setText(R.id.app_name, app.getAppName());
        ImageView icon = holder.findView(R.id.app_icon);
        icon.setImageBitmap(app.getAppIcon());
        if (app.enable()) {
            icon.clearColorFilter();
        } else {
            ColorMatrix grey = new ColorMatrix();
            // Saturation 0 removes all colour, leaving the icon grey; enabled apps clear the
            // filter so a reused cell does not stay grey.
            grey.setSaturation(0);
            icon.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        holder.getItemView().setAlpha(app.enable() ? 1f : 0.5f);
        // Set on every bind, since rows are reused and may still carry another app's state.
        holder.getItemView().setActivated(fragment.isSelected(app));
        holder.getItemView().setOnClickListener(v -> {
            // The position is read at click time, so it stays right after rows move without a
            // rebind.
            if (itemClickListener != null) itemClickListener.onItemClick(app, holder.getLayoutPosition());
        });
        holder.getItemView().setOnLongClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemLongClick(app, holder.getLayoutPosition());
            return true;
        });
        // Called last, so a subclass's own binding can override anything set above.
        bindContentViewHolder(holder, items, position);
    }

    @Override
    public void bindContentViewHolder(SimpleViewHolder holder, List<AppInfo> items, int position) {
    }

    public boolean isSelectionMode() {
        return !fragment.presenter.getSelected().isEmpty();
    }

    public void deselectItem(AppInfo app) {
        // Changes only the presenter's state; the row shows it after its next bind.
        fragment.presenter.setSelected(app, false);
    }

    public void clearSelection() {
        fragment.presenter.getSelected().clear();
        // Clears the presenter's set in place, then redraws every row so no cell stays activated.
        notifyDataSetChanged();
    }
}
