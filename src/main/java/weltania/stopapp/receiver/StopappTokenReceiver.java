/*
 * Stores a root authorization token and an IMEI, delivered as broadcast extras, into the default
 * shared preferences under fixed keys. Broadcasts with no action, or with the request action
 * itself, are ignored.
 */
package weltania.stopapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import weltania.stopapp.R;

public class StopappTokenReceiver extends BroadcastReceiver {

    /**
     * The extra and action names are public static, so both senders and requesters can use the
     * same strings.
     */
    public static String tokenExtra = "weltania.stopapp.extra.token";
    public static String imeiExtra = "weltania.stopapp.extra.imei";
    public static String firstExtra = "weltania.stopapp.extra.first";
    public static String requestTokenAction = "weltania.stopapp.request_token_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling at once.
        if (context == null || intent == null)
            return;

        if (intent.getAction() == null
                || intent.getAction().equals(requestTokenAction))
            return;

        String token = intent.getStringExtra(tokenExtra);
        // A missing first flag counts as true, so the toast appears only when the sender marks the
        // delivery as not the first.
        boolean isFirst = intent.getBooleanExtra(firstExtra, true);
        String imei = intent.getStringExtra(imeiExtra);

        if (token != null) {
            // apply commits to memory at once and writes to disk asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString("sp_root_authstr", token).apply();
            if (!isFirst)
                Toast.makeText(context, context.getString(
                        R.string.working_mode_root_token_received, token),
                        Toast.LENGTH_SHORT).show();
        }

        // The IMEI is stored independently of the token, so either one may arrive alone.
        if (imei != null)
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString("sp_root_imei", imei).apply();
    }
}
