/*
 * Holds the data for one row: a name, a description and a click listener fixed at construction,
 * plus an icon that can be set or left null afterwards.
 */
package weltania.stopapp.bean;

import android.graphics.Bitmap;
import android.view.View;

public class AboutTextItem {

    public final String name;
    public final String desc;
    public final View.OnClickListener listener;
    /** Shown beside the text when set; rows without it show text only. */
    public Bitmap icon;

    public AboutTextItem(String name, String desc, View.OnClickListener listener) {
        this.name = name;
        this.desc = desc;
        this.listener = listener;
    }

}
