/*
 * setItems keeps a full copy of the apps, and the filter always searches that copy, never the
 * shown items. Results replace only the shown items. So narrowing the query and then widening it
 * brings apps back without calling setItems again.
 */
package weltania.stopapp;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weltania.stopapp.bean.AppInfo;

/**
 * A list of apps whose filter narrows the shown apps by name or package.
 */
public abstract class FilterableAppAdapter extends LoadMoreAdapter<AppInfo> implements Filterable {

    /**
     * Every app given to setItems; the filter shows a part of it.
     */
    public List<AppInfo> allItems = new ArrayList<>();

    public FilterableAppAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public void setItems(List<AppInfo> items) {
        super.setItems(items);
        // Copied, so later changes to the caller's list or to the shown items do not change what
        // the filter searches.
        allItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Trimmed and lowercased with Locale.ROOT, so the device language cannot change
                // the match; a null query becomes empty and matches everything.
                String text = query == null ? "" : query.toString().trim().toLowerCase(Locale.ROOT);
                List<AppInfo> found = new ArrayList<>();
                for (AppInfo app : allItems) {
                    // Matches a substring of the name or of the package, ignoring case; e.g. " Cam
                    // " becomes "cam" and matches an app named "Camera" or a package such as
                    // "com.example.camera".
                    if (text.isEmpty()
                            || String.valueOf(app.getAppName()).toLowerCase(Locale.ROOT).contains(text)
                            || app.getAppPackageName().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Sets items directly rather than through setItems, so allItems keeps the full
                // list.
                items = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
