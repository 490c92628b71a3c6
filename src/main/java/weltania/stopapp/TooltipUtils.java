/*
 * Sets a view's tooltip text on any API level the app runs on.
 */
package weltania.stopapp;

import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

public class TooltipUtils {

    public static void setTooltip(View view, CharSequence tooltipText) {
        // From API 26 the framework method exists on View; older devices go through TooltipCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(tooltipText);
        } else TooltipCompat.setTooltipText(view, tooltipText);
    }

}
