/*
 * Wraps a RecyclerView item view and caches child view lookups by id in a SparseArray, so repeated
 * findView calls on one holder run findViewById once per found id. create inflates the layout
 * without attaching it to the parent, because RecyclerView attaches it later.
 */
package weltania.stopapp;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> viewCache;
    public View itemView;

    public static SimpleViewHolder wrap(View itemView) {
        return new SimpleViewHolder(itemView);
    }

    public static SimpleViewHolder create(Context context, int layout, ViewGroup parent) {
        return wrap(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    public SimpleViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        this.viewCache = new SparseArray<>();
    }

    public SimpleViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        // An id that is not found is stored as null, which reads as uncached, so the lookup runs
        // again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }

        return (T) view;
    }

}
