package moe.shizuku.support.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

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
