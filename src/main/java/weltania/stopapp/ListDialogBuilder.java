/*
 * AlertDialog with a custom layout that holds an optional message and a RecyclerView of checkable
 * ListItem rows. Callers set it up with chained calls. setItems builds the ChoiceListAdapter and
 * must come before setItemCheckedListener. The message and buttons are set on a content view
 * inflated in the constructor. show() attaches that view, shows the message only when it has text,
 * and connects the list after the dialog is on screen.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ListDialogBuilder extends AlertDialog {

    public ChoiceListAdapter adapter;
    public View contentView;
    public Context context;

    @SuppressLint("InflateParams")
    public ListDialogBuilder(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent so that setMessage can write into it before show attaches it.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_list, null);
    }

    public ListDialogBuilder setItemCheckedListener(OnItemCheckedListener listener) {
        // adapter is null until setItems runs, so calling this first throws.
        adapter.setOnItemCheckedListener(listener);
        return this;
    }

    @Override
    public void setMessage(CharSequence message) {
        TextView textView = contentView.findViewById(R.id.message);
        textView.setText(message);
    }

    public ListDialogBuilder setPositiveButton(int stringResId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(stringResId),
                listener != null ? (dialog, which) -> listener.onClick(this, DialogInterface.BUTTON_POSITIVE) : null);
        return this;
    }

    public ListDialogBuilder setNegativeButton(int stringResId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(stringResId),
                listener != null ? (dialog, which) -> listener.onClick(this, DialogInterface.BUTTON_NEGATIVE) : null);
        return this;
    }

    public ListDialogBuilder setItems(List<ListItem> items) {
        // Copies the list into a new array, so later changes to the list are not seen; the
        // ListItem objects themselves are shared.
        adapter = new ChoiceListAdapter(context, items.toArray(new ListItem[]{}));
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // The view must be set before super.show, which builds the dialog.
        setView(contentView);
        TextView messageView = contentView.findViewById(R.id.message);
        // Only made visible when the text is non-empty; otherwise the layout's own visibility
        // stays.
        if (messageView.getText() != null && !messageView.getText().toString().isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
        }
        super.show();

        // The list is connected after super.show.
        RecyclerView recyclerView = contentView.findViewById(R.id.purchase_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(ListItem item);
    }

    /**
     * Row model whose checked flag is its only mutable field.
     */
    public static class ListItem implements Cloneable {

        public final CharSequence title;
        public final CharSequence subtitle;
        public boolean checked;

        public ListItem(CharSequence title, CharSequence subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getSubtitle() {
            return subtitle;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public ListItem clone() {
            ListItem item = null;
            try {
                // Shallow copy: the title and subtitle references are shared with the original.
                item = (ListItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality goes by title alone; two items with the same title and different subtitles
            // count as equal.
            return obj instanceof ListItem &&
                    (obj == this || getTitle().equals(((ListItem) obj).getTitle()));
        }
    }

}
