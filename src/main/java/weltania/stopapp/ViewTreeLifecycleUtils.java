/*
 * Stores the given lifecycle owner as a tag on the view under the androidx view-tree lifecycle
 * owner id.
 */
package weltania.stopapp;

import android.view.View;

public class ViewTreeLifecycleUtils {
    public static void setViewTreeLifecycleOwner(View view, LifecycleOwner lifecycleOwner) {
        view.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
