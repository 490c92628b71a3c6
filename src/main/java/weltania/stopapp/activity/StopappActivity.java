/*
 * Has no UI. It either answers a create-shortcut request with a name, an icon resource and a
 * freeze-all intent, or, on any other start, forwards the freeze-all action URI as a new task.
 */
package weltania.stopapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

import weltania.stopapp.AppUtils;
import weltania.stopapp.R;

/**
 * 创建或执行一键冻结的快捷方式，无界面
 */

public class StopappActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A null intent falls into the else branch and still triggers the freeze-all action.
        if (intent != null
                && Objects.equals(intent.getAction(), Intent.ACTION_CREATE_SHORTCUT)) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.activity_stopapp));
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.mipmap.shortcut_default));
            Intent stopappIntent = new Intent(Intent.ACTION_VIEW);
            stopappIntent.setData(AppUtils.buildActionUri("freeze_all"));
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, stopappIntent);
            // The result reaches the requester when finish runs below.
            setResult(RESULT_OK, resultIntent);
        } else {
            Uri uri = AppUtils.buildActionUri("freeze_all");

            Intent launchIntent = new Intent();
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setData(uri);
            startActivity(launchIntent);
        }
        finish();
    }

}
