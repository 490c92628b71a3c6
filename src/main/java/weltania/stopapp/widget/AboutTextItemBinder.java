/*
 * Binds the rows of an about page in a MultiType RecyclerView, each showing an optional bitmap, a
 * name and a description, and forwarding row clicks to the item's listener. The framework calls
 * onCreateViewHolder and onBindViewHolder; these only cast and delegate to createViewHolder and
 * bindItem, which a subclass can override to change the layout or binding. The holder keeps the
 * item it was last bound to, and its click handler reads the listener from that item.
 */
package weltania.stopapp.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.drakeet.multitype.ItemViewBinder;
import weltania.stopapp.R;
import weltania.stopapp.bean.AboutTextItem;

/**
 * Typed on Object, so the casts to AboutTextItem in getItemId and onBindViewHolder throw
 * ClassCastException if another item type is registered to this binder.
 */
public class AboutTextItemBinder extends ItemViewBinder<Object, RecyclerView.ViewHolder> {

    @Override
    protected long getItemId(@NonNull Object item) {
        // The row id is the item's hashCode, so two items with equal hashes get the same id.
        return itemHash((AboutTextItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The holder cast holds because onCreateViewHolder always returns the ViewHolder made by
        // createViewHolder.
        bindItem((ViewHolder) holder, (AboutTextItem) item);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(inflater.inflate(R.layout.about_page_item_contributor, parent, false));
    }

    protected void bindItem(@NonNull ViewHolder holder, @NonNull AboutTextItem item) {
        // With no icon the avatar is removed from layout, so the name and description take its
        // space.
        if (item.icon != null) {
            holder.avatarView.setImageBitmap(item.icon);
            // Made visible again because a recycled holder may have been set to GONE by an earlier
            // item that had no icon.
            holder.avatarView.setVisibility(View.VISIBLE);
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.name);
        holder.descView.setText(item.desc);
        // onClick reads the listener from this field, so the holder keeps the item it was last
        // bound to.
        holder.item = item;
    }

    /**
     * The hook getItemId uses, so a subclass that overrides it changes the row ids.
     */
    protected long itemHash(@NonNull AboutTextItem item) {
        return item.hashCode();
    }

    /**
     * Looks up its three views once, when it is created, so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView nameView;
        private TextView descView;
        private AboutTextItem item;

        ViewHolder(View contributorView) {
            super(contributorView);

            avatarView = contributorView.findViewById(R.id.avatar);
            nameView = contributorView.findViewById(R.id.name);
            descView = contributorView.findViewById(R.id.desc);
            // The whole row takes clicks; each is forwarded to the bound item's listener and
            // ignored when it has none.
            contributorView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (item.listener != null) {
                item.listener.onClick(v);
            }
        }
    }

}
