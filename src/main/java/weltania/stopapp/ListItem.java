/*
 * Holds the title and click listener for one list entry, both set through public fields.
 */
package weltania.stopapp;

import android.view.View;

public class ListItem {

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public String title;

}
