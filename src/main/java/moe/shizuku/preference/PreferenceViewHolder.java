/*
 * A view holder that caches child views by id, so repeated lookups skip findViewById.
 */
package moe.shizuku.preference;

import androidx.annotation.IdRes;
import androidx.preference.R;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {

    /**
     * The four common ids are stored up front, and views found later are added on demand.
     */
    private final SparseArray<View> views = new SparseArray<>(4);

    PreferenceViewHolder(View itemView) {
        super(itemView);

        views.put(android.R.id.title, itemView.findViewById(android.R.id.title));
        views.put(android.R.id.summary, itemView.findViewById(android.R.id.summary));
        views.put(android.R.id.icon, itemView.findViewById(android.R.id.icon));
        views.put(R.id.icon_frame, itemView.findViewById(R.id.icon_frame));
    }

    public View getView(@IdRes int id) {
        View view = views.get(id);
        if (view != null) {
            return view;
        }
        view = itemView.findViewById(id);
        // Ids that are not found are not cached, so each later call for them searches the item
        // view again.
        if (view != null) {
            views.put(id, view);
        }
        return view;
    }
}
