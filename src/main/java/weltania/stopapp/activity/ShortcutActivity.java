/*
 * Serves two launcher roles. When asked to create a shortcut it opens the app picker and returns a
 * legacy shortcut for the chosen package. When started from such a shortcut with a package extra,
 * it forwards an ACTION_VIEW run URI and closes.
 */
package weltania.stopapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;
import java.util.Objects;

import weltania.stopapp.AppUtils;
import weltania.stopapp.ImageUtils;

public class ShortcutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shortcutIntent = getIntent();
        if (shortcutIntent == null) {
            finish();
            return;
        }

        final String action = shortcutIntent.getAction();
        final String appIntentUri =
                shortcutIntent.getStringExtra("extra_app_intent_uri");
        final String packageName =
                shortcutIntent.getStringExtra("extra_package_name");
        if (Objects.equals(action, Intent.ACTION_CREATE_SHORTCUT)) {
            // Returns without finishing, so the activity stays alive to receive the picker's
            // result in onActivityResult.
            AppListActivity.launchForResult(this, 233);
            return;
        } else if (packageName != null) {
            Intent runIntent = new Intent(Intent.ACTION_VIEW);
            runIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (appIntentUri != null) {
                // A malformed stored intent URI is not fatal; the run URI is then built with no
                // intent, the same as when none was stored.
                try {
                    runIntent.setData(AppUtils.runAppUri(packageName,
                            Intent.parseUri(appIntentUri, 0)));
                } catch (URISyntaxException e) {
                    runIntent.setData(AppUtils.runAppUri(packageName, null));
                }
            } else {
                runIntent.setData(AppUtils.runAppUri(packageName, null));
            }
            startActivity(runIntent);
        }
        // Without a package extra nothing is started, and the activity simply closes.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code with data produces a shortcut; resultCode itself is not
        // checked.
        if (requestCode == 233 && data != null) {
            String appName =
                    data.getStringExtra("extra_app_name");
            String packageName =
                    data.getStringExtra("extra_package_name");
            byte[] iconByteArray =
                    data.getByteArrayExtra("extra_app_icon");

            Bitmap iconBitmap = ImageUtils.toBitmap(iconByteArray);
            Uri targetUri = AppUtils.runAppUri(packageName, null);
            Intent targetIntent = new Intent(Intent.ACTION_VIEW);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent.setData(targetUri);

            // Construct the intent to return.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

            // Return the intent.
            setResult(RESULT_OK, resultIntent);

            finish();
            return;
        }

        // Every other result, including a pick that returns no data, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
    }

}
