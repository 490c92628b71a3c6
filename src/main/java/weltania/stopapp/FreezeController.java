/*
 * Sets the app-wide controller, which other classes reach through BaseApplication, from the stored
 * mode string through ModeManager.findMode.
 */
package weltania.stopapp;

import android.content.Context;

import weltania.stopapp.base.BaseApplication;

public class FreezeController {

    /**
     * Takes the way of freezing from the "mode" preference, as the user last chose it.
     */
    public static void init(Context context) {
        BaseApplication.controller = ModeManager.findMode(ModeManager.getMode(context));
    }
}
