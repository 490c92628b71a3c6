package me.drakeet.support.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewBinder;

/** STAND-IN (about-page library): the binders of {@link AbsAboutActivity}'s own item types. */
class AboutBinders {

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(View itemView, int textId) {
            super(itemView);
            text = itemView.findViewById(textId);
        }
    }

    static class CategoryViewBinder extends ItemViewBinder<Category, TextHolder> {
        @Override
        protected TextHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new TextHolder(inflater.inflate(R.layout.about_page_item_category, parent, false), R.id.category);
        }

        @Override
        protected void onBindViewHolder(TextHolder holder, Category category) {
            holder.text.setText(category.title);
        }
    }

    static class CardViewBinder extends ItemViewBinder<Card, TextHolder> {
        @Override
        protected TextHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new TextHolder(inflater.inflate(R.layout.about_page_item_card, parent, false), R.id.content);
        }

        @Override
        protected void onBindViewHolder(TextHolder holder, Card card) {
            holder.text.setText(card.content);
        }
    }

    static class ContributorViewBinder extends ItemViewBinder<Contributor, ContributorViewBinder.Holder> {
        @Override
        protected Holder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new Holder(inflater.inflate(R.layout.about_page_item_contributor, parent, false));
        }

        @Override
        protected void onBindViewHolder(Holder holder, Contributor contributor) {
            holder.avatar.setImageResource(contributor.avatarResId);
            holder.name.setText(contributor.name);
            holder.desc.setText(contributor.desc);
            holder.contributor = contributor;
        }

        static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView avatar;
            final TextView name;
            final TextView desc;
            Contributor contributor;

            Holder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.name);
                desc = itemView.findViewById(R.id.desc);
                itemView.setOnClickListener(this);
            }

            /** Opens the contributor's url in the browser. */
            @Override
            public void onClick(View v) {
                if (contributor.url == null) return;
                try {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contributor.url)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }
}
