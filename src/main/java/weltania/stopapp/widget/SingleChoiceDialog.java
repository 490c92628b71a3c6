/*
 * Shows an AlertDialog with a list of choices, at most one checked, plus an optional message, all
 * inside one inflated layout. setChoices turns item and description lists into an adapter. The
 * button setters wrap a listener so it gets the dialog and the adapter's selected position at
 * click time. show attaches the layout, reveals the message and binds the list. The button
 * callbacks read the adapter field when clicked, so setChoices must have run first.
 */
package weltania.stopapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import weltania.stopapp.R;
import weltania.stopapp.adapter.SingleChoiceListAdapter;
import weltania.stopapp.bean.DialogChoice;

public class SingleChoiceDialog extends AlertDialog {

    private Context context;
    private View contentView;
    private SingleChoiceListAdapter adapter;

    @SuppressLint("InflateParams")
    public SingleChoiceDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent so show can pass it to setView later; it exists from
        // construction so setMessage can write into it before showing.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setChoices(ArrayList<String> items, ArrayList<String> descriptions, int checkedIndex) {
        // With descriptions, count is the shorter list: 5 items and 3 descriptions give 3 choices.
        // Without descriptions, every item is used.
        int count;
        if (descriptions == null) {
            count = items.size();
        } else if (items.size() >= descriptions.size()) {
            count = descriptions.size();
        } else {
            count = items.size();
        }
        DialogChoice[] choices = new DialogChoice[count];
        for (int i = 0; i < count; i++) {
            choices[i] = new DialogChoice();
            choices[i].setItem(items.get(i));
            if (descriptions != null) choices[i].setDescription(descriptions.get(i));
            choices[i].setChecked(false);
        }
        // An out-of-range index, such as -1 or count, leaves every choice unchecked.
        if (checkedIndex >= 0 && checkedIndex < count) {
            choices[checkedIndex].setChecked(true);
        }
        adapter = new SingleChoiceListAdapter(context, choices);
    }

    public SingleChoiceDialog setNegativeButton(@StringRes int textId, final ChoiceClickListener listener) {
        this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(textId), listener != null ? (dialog, which) -> listener.onClick(this, adapter.getSelectedPosition()) : null);
        return this;
    }

    public SingleChoiceDialog setPositiveButton(@StringRes int textId, final ChoiceClickListener listener) {
        this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(textId), listener != null ? (dialog, which) -> listener.onClick(this, adapter.getSelectedPosition()) : null);
        return this;
    }

    /**
     * Writes into the layout's own text view instead of the AlertDialog message area; show decides
     * whether it appears.
     */
    @Override
    public void setMessage(CharSequence message) {
        ((TextView) contentView.findViewById(R.id.tvDescription))
                .setText(message);
    }

    public interface ChoiceClickListener {

        void onClick(DialogInterface dialog, int checkedIndex);

    }

    /**
     * Returns -1 until setChoices has built an adapter.
     */
    public int getCheckedIndex() {
        if (adapter == null) {
            return -1;
        } else {
            return adapter.getSelectedPosition();
        }
    }

    @Override
    public void show() {
        this.setView(contentView);
        TextView tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);

        // The view is only ever made visible here, never hidden, so an empty message leaves its
        // visibility unchanged.
        if (tvDescription.getText() != null) {
            if (!tvDescription.getText().toString().isEmpty()) {
                tvDescription.setVisibility(View.VISIBLE);
            }
        }

        super.show();

        RecyclerView rvChoices = (RecyclerView) contentView.findViewById(R.id.rvChoices);

        rvChoices.setLayoutManager(new LinearLayoutManager(context));
        // Calling show again reuses the same RecyclerView, so this check stops a second divider
        // being stacked on it.
        if (rvChoices.getItemDecorationCount() == 0) {
            rvChoices.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        rvChoices.setAdapter(adapter);
    }

}
