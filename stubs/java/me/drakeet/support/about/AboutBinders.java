package me.drakeet.support.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
}
