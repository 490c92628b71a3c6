/*
 * Shows an array of dialog choices as a single-choice list with one radio button per row, and
 * tracks one selected index. Each choice's own checked flag is the source of truth. Binding a
 * checked row records its position, and a tap clears the old choice's flag, sets the new one and
 * refreshes both rows. Callers read the result from getSelectedPosition once the user has picked.
 */
package weltania.stopapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import weltania.stopapp.R;
import weltania.stopapp.bean.DialogChoice;

public class SingleChoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DialogChoice[] choices;
    /**
     * Stays NO_POSITION (-1) until a checked row is bound or a row is tapped, so
     * getSelectedPosition returns -1 when nothing is chosen.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SingleChoiceListAdapter(Context context, DialogChoice[] choices) {
        this.context = context;
        this.choices = choices;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_item_choice, parent, false);
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;

        viewHolder.itemText.setText(choices[position].getItem());
        viewHolder.descriptionText.setText(choices[position].getDescription());
        // The selection is learned from the data during binding, so a choice preset as checked
        // becomes selectedPosition only once its row has been bound.
        boolean checked = choices[position].isChecked();
        if (checked)
            selectedPosition = viewHolder.getAdapterPosition();
        viewHolder.checkBox.setChecked(checked);

        // The adapter position is read at click time rather than captured, so the tap goes to the
        // row's current place even after the holder has been rebound.
        viewHolder.rootLayout.setOnClickListener(v ->
                selectItem(viewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list.
        return choices != null ? choices.length : 0;
    }

    /**
     * Tapping the already-selected row does nothing. Example: with row 2 selected and row 4
     * tapped, choice 2 is unchecked and redrawn, choice 4 is checked and redrawn, and
     * selectedPosition becomes 4. The starting value -1 fails the first range test, so the first
     * tap only checks the new row.
     */
    private void selectItem(int position) {
        if (selectedPosition != position) {
            if (selectedPosition >= 0 && selectedPosition <= choices.length) {
                choices[selectedPosition].setChecked(false);
                notifyItemChanged(selectedPosition);
            }

            if (position >= 0 && position <= choices.length) {
                choices[position].setChecked(true);
                notifyItemChanged(position);
            }
            selectedPosition = position;
        }
    }

    /**
     * Holds the row's views, looked up once at inflation. The whole root layout is the tap target,
     * not only the radio button.
     */
    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView itemText, descriptionText;
        private RadioButton checkBox;

        ChoiceViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.rlRoot);
            itemText = v.findViewById(R.id.tvItem);
            descriptionText = v.findViewById(R.id.tvDescription);
            checkBox = v.findViewById(R.id.rbCheck);
        }

    }

}
