/*
 * Forwards every click to the abstract onViewClick, so subclasses implement onViewClick in place
 * of onClick.
 */
package weltania.stopapp;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {

    public abstract void onViewClick(View view);

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }
}
