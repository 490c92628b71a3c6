/*
 * Wraps androidx's PreferenceFragmentCompat so that the list gets the decoration returned by
 * onCreateItemDecoration, added when the RecyclerView is built. androidx's own divider is then
 * cleared once the view exists.
 */
package moe.shizuku.preference;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * STAND-IN for PreferenceFragment of moe.shizuku.preference (Rikka's preference library, not
 * served): androidx.preference's fragment does the work; this adds the library's hook for the
 * list's divider decoration. Only the members the app calls.
 */
public abstract class PreferenceFragment extends PreferenceFragmentCompat {

    /** The decoration of the list, in place of androidx's divider; null draws none. */
    public DividerDecoration onCreateItemDecoration() {
        return new DividerDecoration();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        DividerDecoration decoration = onCreateItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This clears androidx's built-in divider, so that only the decoration added in
        // onCreateRecyclerView draws lines between rows.
        setDivider(null);
    }

    /** Draws the theme's list divider above every row but the first. */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        protected boolean shouldDrawDividerAbove(View view, RecyclerView parent) {
            return parent.getChildAdapterPosition(view) > 0;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            TypedArray a = parent.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            Drawable divider = a.getDrawable(0);
            a.recycle();
            if (divider == null) return;
            int height = Math.max(divider.getIntrinsicHeight(), 1);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (shouldDrawDividerAbove(child, parent)) {
                    int top = (int) child.getY();
                    divider.setBounds(0, top, parent.getWidth(), top + height);
                    divider.draw(c);
                }
            }
        }
    }

    /** Draws a divider only above each category after the first, between the groups. */
    public static class CategoryDivideDividerDecoration extends DividerDecoration {

        @Override
        protected boolean shouldDrawDividerAbove(View view, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            return position > 0 && adapter instanceof PreferenceGroupAdapter
                    && ((PreferenceGroupAdapter) adapter).getItem(position) instanceof PreferenceCategory;
        }
    }
}
