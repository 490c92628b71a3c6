/*
 * Renders ImageItem entries of an about page as a single image row. The untyped ItemViewBinder
 * callbacks cast their arguments and delegate to typed createViewHolder, bind and getHashId
 * methods, which subclasses can override.
 */
package me.about;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.support.about.ClickableViewHolder;

import weltania.stopapp.R;

public class ImageBinder extends ItemViewBinder {

    // Untyped binder callbacks, delegating to the typed methods below.
    @Override
    protected long getItemId(@NonNull Object item) {
        return getHashId((ImageItem) item);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bind((ViewHolder) holder, (ImageItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.about_page_item_image, parent, false);
        return new ViewHolder(root);
    }

    protected void bind(@NonNull ViewHolder holder, @NonNull ImageItem item) {
        // Only the drawable is bound, and the holder keeps no reference to the item itself.
        holder.image.setImageDrawable(item.drawable);
    }

    protected long getHashId(@NonNull ImageItem item) {
        // Ids are the item's int hash code widened to long.
        return item.hashCode();
    }

    public static class ViewHolder extends ClickableViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The image view is found under the content id of the about_page_item_image layout.
            image = itemView.findViewById(R.id.content);
        }
    }
}
