package me.about;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.drakeet.multitype.c_2;
import me.drakeet.support.about.AbsAboutActivity;
import me.drakeet.support.about.h_2;

import weltania.stopapp.R;
import weltania.stopapp.util.UrlOpener;

public class ContributorViewBinder extends c_2 {

    @NonNull
    private final AbsAboutActivity activity;

    public ContributorViewBinder(@NonNull AbsAboutActivity activity) {
        this.activity = activity;
    }

    // Untyped binder callbacks, delegating to the typed methods below.
    @Override
    protected long a(@NonNull Object item) {
        return getHashId((me.drakeet.support.about.c_2) item);
    }

    @Override
    protected void a(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bind((ViewHolder) holder, (me.drakeet.support.about.c_2) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder b(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.about_page_item_contributor, parent, false), activity);
    }

    protected void bind(@NonNull ViewHolder holder, @NonNull me.drakeet.support.about.c_2 contributor) {
        holder.avatar.setImageResource(contributor.a);
        holder.name.setText(contributor.b);
        holder.desc.setText(contributor.c);
        holder.contributor = contributor;
    }

    protected long getHashId(@NonNull me.drakeet.support.about.c_2 contributor) {
        return contributor.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView avatar;
        public TextView name;
        public TextView desc;
        public me.drakeet.support.about.c_2 contributor;
        @NonNull
        protected final AbsAboutActivity activity;

        public ViewHolder(View itemView, @NonNull AbsAboutActivity activity) {
            super(itemView);
            this.activity = activity;
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            h_2 clickListener = activity.d();
            if (clickListener != null && clickListener.a(v, contributor)) {
                return;
            }

            String uri = contributor.d;
            if (uri != null) {
                UrlOpener.open((Activity) v.getContext(), uri);
            }
        }
    }
}
