/*
 * Builds an explicit intent for the help activity, named by class string, in the application
 * context's package.
 */
package weltania.stopapp;

import android.content.Intent;

import weltania.stopapp.base.BaseApplication;

public class HelpIntents {

    /**
     * Opens the help screen.
     */
    public static Intent createIntent() {
        return new Intent().setClassName(BaseApplication.getContext(), "weltania.stopapp.activity.HelpActivity");
    }
}
