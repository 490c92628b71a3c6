/*
 * Renders each Contributor item of an about page's RecyclerView as a row with avatar, name and
 * description, and turns a tap on that row into either a listener callback or opening the
 * contributor's url. The untyped ItemViewBinder callbacks cast their arguments and pass them to
 * the typed createViewHolder, bind and getHashId methods, which subclasses can override. Each
 * ViewHolder keeps the activity it was created with and the Contributor last bound to it, and
 * onClick reads both.
 */
package me.about;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.support.about.AbsAboutActivity;
import me.drakeet.support.about.Contributor;
import me.drakeet.support.about.OnContributorClickedListener;

import weltania.stopapp.R;
import weltania.stopapp.AppUtils;

public class ContributorViewBinder extends ItemViewBinder {

    @NonNull
    private final AbsAboutActivity activity;

    public ContributorViewBinder(@NonNull AbsAboutActivity activity) {
        this.activity = activity;
    }

    // Untyped binder callbacks, delegating to the typed methods below.
    @Override
    protected long getItemId(@NonNull Object item) {
        // The int hash code is widened to long, so item ids always stay within the int range.
        return getHashId((Contributor) item);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bind((ViewHolder) holder, (Contributor) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.about_page_item_contributor, parent, false), activity);
    }

    protected void bind(@NonNull ViewHolder holder, @NonNull Contributor contributor) {
        holder.avatar.setImageResource(contributor.avatarResId);
        holder.name.setText(contributor.name);
        holder.desc.setText(contributor.desc);
        // The click handler reads the contributor from the holder, so storing it here means a
        // recycled row's clicks follow its most recently bound item.
        holder.contributor = contributor;
    }

    protected long getHashId(@NonNull Contributor contributor) {
        return contributor.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView avatar;
        public TextView name;
        public TextView desc;
        public Contributor contributor;
        @NonNull
        protected final AbsAboutActivity activity;

        public ViewHolder(View itemView, @NonNull AbsAboutActivity activity) {
            super(itemView);
            this.activity = activity;
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            // The whole row is the click target, and onClick below handles it.
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            OnContributorClickedListener clickListener = activity.getOnContributorClickedListener();
            // A listener that returns true consumes the click. A null listener, or one that
            // returns false, falls through to opening the url.
            if (clickListener != null && clickListener.onContributorClicked(v, contributor)) {
                return;
            }

            // A contributor with no url makes the tap do nothing once the listener declines it.
            String uri = contributor.url;
            if (uri != null) {
                // The view's context is cast to Activity, so this only works where the row was
                // inflated with an Activity context.
                AppUtils.openUrl((Activity) v.getContext(), uri);
            }
        }
    }
}
