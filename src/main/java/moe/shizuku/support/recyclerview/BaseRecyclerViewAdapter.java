/*
 * An abstract base for list adapters that holds an item list and a model object made by the
 * subclass.
 */
package moe.shizuku.support.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.AdapterModel;

/**
 * <p>RecyclerView适配基类
 */

public abstract class BaseRecyclerViewAdapter<CP extends AdapterModel>
        extends RecyclerView.Adapter<BaseViewHolder> {

    private List items;
    private CP model;

    public BaseRecyclerViewAdapter() {
        // With no list given, the adapter starts with an empty, modifiable ArrayList.
        this(new ArrayList<>());
    }

    public BaseRecyclerViewAdapter(List<?> items) {
        this.items = items;
        model = createModel();
    }

    /**
     * This is called from the base constructor, before the subclass's own field initializers have
     * run, so an implementation must not rely on them.
     */
    public abstract CP createModel();
}
//就是一个基类
