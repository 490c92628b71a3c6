/*
 * RecyclerView adapter for a list dialog with radio buttons. onCreateViewHolder inflates one row
 * layout, and onBindViewHolder copies an item's title, subtitle and checked flag into the row and
 * wires its click to onItemClick. onItemClick moves the selection through updateSelection and then
 * tells the listener. The checked flags live in the items array, which the adapter changes in
 * place, and checkedPosition points at the checked row.
 */
package weltania.stopapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Single-choice list. Each item carries its own checked flag, and checkedPosition tracks which row
 * holds it.
 */
public class ChoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed in, so the checked flags set here are visible in the caller's array.
     */
    public ListDialogBuilder.ListItem[] items;
    public Context context;

    /**
     * -1 means no row is selected. Binding a checked item also sets this value.
     */
    public int checkedPosition = -1;
    public ListDialogBuilder.OnItemCheckedListener listener;

    public ChoiceListAdapter(Context context, ListDialogBuilder.ListItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return items != null ? items.length : 0;
    }

    /**
     * Selection changes before the listener runs. The listener only sees positions inside the
     * array, so a -1 from a detached holder never reaches it.
     */
    public final void onItemClick(int position) {
        updateSelection(position);

        if (listener != null && position >= 0 && position < items.length) {
            listener.onItemChecked(items[position]);
        }
    }

    /**
     * Clicking the already selected row does nothing. Otherwise the old item is unchecked and the
     * new one checked. Each gets notifyItemChanged, so only those two rows rebind.
     */
    public final void updateSelection(int position) {
        if (checkedPosition == position) {
            return;
        }

        // Only an existing selection is cleared; with -1 this step is skipped.
        if (checkedPosition >= 0 && checkedPosition <= items.length) {
            items[checkedPosition].setChecked(false);
            notifyItemChanged(checkedPosition);
        }

        // A position of -1 checks nothing, but checkedPosition still becomes -1 below.
        if (position >= 0 && position <= items.length) {
            items[position].setChecked(true);
            notifyItemChanged(position);
        }
        checkedPosition = position;
    }

    public void setOnItemCheckedListener(ListDialogBuilder.OnItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChoiceItemHolder.
        ChoiceItemHolder choiceHolder = (ChoiceItemHolder) holder;
        choiceHolder.title.setText(items[position].getTitle());
        choiceHolder.subtitle.setText(items[position].getSubtitle());

        // An item that arrives already checked becomes checkedPosition once it is bound. A later
        // click can then uncheck it.
        boolean checked = items[position].isChecked();
        if (checked) {
            checkedPosition = choiceHolder.getAdapterPosition();
        }
        // Set on every bind because holders are reused; a recycled row would otherwise keep its
        // old radio state.
        choiceHolder.radioButton.setChecked(checked);

        // The click reads the adapter position when the click happens, not the bound position,
        // since the holder can be reused or moved after binding.
        choiceHolder.container
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChoiceListAdapter.this.onItemClick(
                                choiceHolder.getAdapterPosition());
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached; the RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_dialog_list_purchase, parent, false);
        return new ChoiceItemHolder(view);
    }

    public static class ChoiceItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView title;
        public TextView subtitle;
        public RadioButton radioButton;

        public ChoiceItemHolder(View itemView) {
            super(itemView);

            // The row layout must contain these four ids, since findViewById returns null for a
            // missing one and the binder uses all of them.
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            radioButton = itemView.findViewById(R.id.radio_button);
        }
    }

}
