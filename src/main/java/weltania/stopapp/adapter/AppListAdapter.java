/*
 * Binds AppInfo rows for a RecyclerView. Each row's check box reflects a set of package names that
 * the adapter shares with its caller. Icons load lazily, and loading pauses while the list
 * scrolls. A box click goes to the CheckedChangeListener, and a tap or long press on a row goes to
 * the inherited item-click listener, both with the holder's position at that moment.
 */
package weltania.stopapp.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;

import weltania.stopapp.FilterableAppAdapter;
import weltania.stopapp.PackageFlags;
import weltania.stopapp.R;
import weltania.stopapp.SimpleViewHolder;
import weltania.stopapp.bean.AppInfo;

/**
 * The rows of an AppListActivity tab: an app's icon, name and package, and a check box that shows
 * whether the app is among the chosen ones. Icons are loaded as rows are bound, but not while the
 * list scrolls. The filter narrows the rows by name or package.
 */
public class AppListAdapter extends FilterableAppAdapter {

    public interface CheckedChangeListener {
        void onCheckedChanged(AppInfo item, int position, boolean isChecked);
    }

    /**
     * Packages whose rows show as checked.
     */
    public final Set<String> checkedApps;

    /**
     * When this is null, a box click only toggles the box itself, and the shared set stays as it
     * was.
     */
    public CheckedChangeListener checkedChangeListener;

    public boolean scrolling;

    /**
     * The set is stored as given, not copied, so setChecked changes the caller's set and the
     * caller's changes show in the rows.
     */
    public AppListAdapter(Context context, RecyclerView recyclerView, Set<String> checkedApps) {
        super(context, recyclerView);
        this.checkedApps = checkedApps;
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Only the set changes here; the caller must rebind the row for the box to follow.
     */
    public void setChecked(AppInfo app, boolean checked) {
        if (checked) {
            checkedApps.add(app.getAppPackageName());
        } else {
            checkedApps.remove(app.getAppPackageName());
        }
    }

    /**
     * Rows bound while the list scrolls go without their icons; when it stops they are bound again.
     */
    public void setScrolling(boolean scrolling) {
        // stopped is true only on the switch from scrolling to not scrolling. For example, true
        // then false rebinds every row, so icons skipped during the scroll now load, while false
        // then false does nothing.
        boolean stopped = this.scrolling && !scrolling;
        this.scrolling = scrolling;
        if (stopped) notifyDataSetChanged();
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.item_app_list;
    }

    @Override
    public void bindItem(SimpleViewHolder holder, List<AppInfo> items, int position) {
        AppInfo app = items.get(position);
        // An icon is loaded once and cached on the AppInfo. A row bound during a scroll gets a
        // null bitmap and shows no image until it is bound again.
        if (app.getAppIcon() == null && !scrolling) {
            app.setAppIcon(loadIcon(context, app.getAppPackageName()));
        }
        ((ImageView) holder.findView(R.id.app_icon)).setImageBitmap(app.getAppIcon());
        holder.setText(R.id.app_name, app.getAppName());
        holder.setText(R.id.app_package, app.getAppPackageName());
        CheckBox checkBox = holder.findView(R.id.app_check);
        // The box is set before its listener is attached, and an OnClickListener is used, so
        // setting the box from code never calls back into the listener.
        checkBox.setChecked(checkedApps.contains(app.getAppPackageName()));
        checkBox.setOnClickListener(v -> {
            if (checkedChangeListener != null) {
                // The position is read at click time because the holder may have been rebound
                // since bindItem ran, and isChecked already holds the box's new state.
                checkedChangeListener.onCheckedChanged(app, holder.getLayoutPosition(), checkBox.isChecked());
            }
        });
        holder.getItemView().setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(app, holder.getLayoutPosition());
        });
        holder.getItemView().setOnLongClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemLongClick(app, holder.getLayoutPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    /**
     * Left empty, because all row setup happens in bindItem.
     */
    @Override
    public void bindContentViewHolder(SimpleViewHolder holder, List<AppInfo> items, int position) {
    }

    /**
     * The app's icon drawn at the launcher's icon size; the default icon when the package is gone.
     */
    public static Bitmap loadIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable;
        try {
            drawable = pm.getApplicationInfo(packageName, PackageFlags.APP_FLAGS).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that has been uninstalled since the list was built gets the platform
            // default icon, not an exception.
            drawable = pm.getDefaultActivityIcon();
        }
        // The bitmap is square at the platform launcher icon size in pixels, so every row's icon
        // has the same dimensions whatever the source drawable's size.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A drawable draws only within its bounds, so the bounds must match the bitmap before
        // draw.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
