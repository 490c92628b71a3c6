package weltania.stopapp;

import androidx.recyclerview.widget.RecyclerView;

/** Settings the app's lists share. */
public class RecyclerViewHelper {

    /** The list's size doesn't change with its content; it fills its parent. */
    public static void configure(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
    }
}
