package moe.shizuku.support.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * BaseVH类
 *
 * @param <T> 数据类
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Only subclasses can call this. It supplies no item view of its own.
     */
    protected BaseViewHolder() {
        super(null);
    }
}
