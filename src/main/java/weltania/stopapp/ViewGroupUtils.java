/*
 * Tells whether a ViewGroup counts as a single unit in activity transitions. From API 21 it asks
 * the platform; below that it uses the support library's transition-group tag, the group's
 * background and its transition name.
 */
package weltania.stopapp;

import android.os.Build;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public final class ViewGroupUtils {

    /**
     * Below API 21, a group counts as a transition group if its tag is true, or it has a
     * background, or it has a transition name.
     */
    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 21) {
            return viewGroup.isTransitionGroup();
        } else {
            // The tag is absent unless something set it, so a null value counts as false and is
            // never unboxed.
            Boolean value = (Boolean) viewGroup.getTag(androidx.core.R.id.tag_transition_group);
            return ((value != null) && value) || (viewGroup.getBackground() != null)
                    || (ViewCompat.getTransitionName(viewGroup) != null);
        }
    }
}
