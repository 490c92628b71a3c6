/*
 * Feeds the entries of a SimpleMenuPopupWindow into a RecyclerView, one inflated row holder per
 * entry. Each row gets the popup and its position, so the popup's data is read when a row is
 * bound.
 */
package moe.shizuku.preference.widget;

import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import moe.shizuku.preference.simplemenu.R;

import weltania.stopapp.SimpleMenuPopupWindow;

@RequiresApi(api = 21)
public class SimpleMenuListAdapter extends RecyclerView.Adapter {

    private SimpleMenuPopupWindow data;

    public SimpleMenuListAdapter(SimpleMenuPopupWindow data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because createItemHolder is the only place holders are made.
        bindItemHolder((SimpleMenuListItemHolder) holder, position);
    }

    public SimpleMenuListItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SimpleMenuListItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_menu_item, parent, false));
    }

    public void bindItemHolder(SimpleMenuListItemHolder holder, int position) {
        holder.bind(data, position);
    }

    @Override
    public int getItemCount() {
        // A null entries array counts as an empty list instead of failing, so the list shows no
        // rows.
        return data.getEntries() == null ? 0 : data.getEntries().length;
    }
}
