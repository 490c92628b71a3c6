/*
 * Builds an ACTION_VIEW intent for a market: details URI that carries this app's own package name,
 * so the store app that handles such links opens its page.
 */
package weltania.stopapp;

import android.content.Intent;
import android.net.Uri;

import weltania.stopapp.base.BaseApplication;

public class DonateIntents {

    /**
     * The app's page in the store, where a user can pay for it.
     */
    public static Intent createIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + BaseApplication.getContext().getPackageName()));
    }
}
