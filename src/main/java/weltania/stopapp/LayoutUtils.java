package weltania.stopapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {

    /**
     * Inflates without attaching, so the view can be handed to a RecyclerView later.
     */
    public static View inflate(Context context, int layout, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
