/*
 * One row of the simple popup menu: it shows the entry text and the checked state, and on click it
 * reports its position to the popup's listener and then closes the popup.
 */
package moe.shizuku.preference.widget;

import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import weltania.stopapp.SimpleMenuPopupWindow;

@RequiresApi(api = 21)
public class SimpleMenuListItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public CheckedTextView textView;
    /**
     * Set only by bind, so a click relies on the holder having been bound first.
     */
    private SimpleMenuPopupWindow menu;

    public SimpleMenuListItemHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(android.R.id.text1);

        itemView.setOnClickListener(this);
    }

    public void bind(SimpleMenuPopupWindow menu, int position) {
        this.menu = menu;

        textView.setText(this.menu.getEntries()[position]);
        textView.setChecked(position == this.menu.getSelectedIndex());
        // Mode 1 lets the text wrap to any number of lines, and every other mode keeps each row to
        // one line.
        textView.setMaxLines(this.menu.getMode() == 1 ? Integer.MAX_VALUE : 1);

        // The padding row is chosen by mode, and its first value is used for both left and right
        // while the view's current top padding is reused for top and bottom.
        int[] padding = this.menu.itemPadding[this.menu.getMode()];
        int paddingTopBottom = textView.getPaddingTop();
        textView.setPadding(padding[0], paddingTopBottom, padding[0], paddingTopBottom);
    }

    @Override
    public void onClick(View v) {
        if (menu.getOnItemClickListener() != null) {
            // The position comes from the adapter at click time, not from the value passed to
            // bind.
            menu.getOnItemClickListener().onClick(getAdapterPosition());
        }

        if (menu.isShowing()) {
            menu.dismiss();
        }
    }
}
