package moe.shizuku.support.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * BaseVH类
 *
 * @param <T> 数据类
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Only subclasses can call this, with the row's item view.
     */
    protected BaseViewHolder(View itemView) {
        super(itemView);
    }
}
