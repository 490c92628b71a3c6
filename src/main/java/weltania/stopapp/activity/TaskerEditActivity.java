/*
 * Edit screen for a plug-in host: a non-cancelable dialog offers freeze-all or unfreeze-and-open,
 * and the choice is returned as a settings bundle plus a blurb. Freeze-all returns at once.
 * Unfreeze-and-open first starts the app picker, and onActivityResult builds the result from the
 * picked package.
 */
package weltania.stopapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import weltania.stopapp.PluginSettings;
import weltania.stopapp.R;

public class TaskerEditActivity extends Activity {

    /**
     * What the older TaskerReceiver reads: the action, as this screen saves it under "type".
     */
    public static final String EXTRA_OPERATION = "type";
    /**
     * These constants hold the same literals that onCreate and onActivityResult write under the
     * type key.
     */
    public static final String OPERATION_LOCK = "disable";
    public static final String OPERATION_UNLOCK = "enable_open";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] typeArray = {
                getString(R.string.activity_stopapp),
                getString(R.string.action_enable_open),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tasker_plugin_choose_apply);
        builder.setCancelable(false);
        // With -1 no item starts selected, so a choice is made only by tapping a row.
        builder.setSingleChoiceItems(typeArray, -1,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "disable");
                            intent.putExtra(
                                    "com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                            // Replace keys are declared only when the host reports that it
                            // supports them.
                            if (PluginSettings.Setting.isHostSupported(TaskerEditActivity.this)) {
                                PluginSettings.Setting
                                        .setReplaceKeys(bundle, new String[]{"type"});
                            }
                            intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                                    getString(R.string.activity_stopapp));

                            dialog.dismiss();
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case 1:
                            // The dialog is not dismissed here; the activity finishes only when
                            // the picker's result arrives.
                            AppListActivity.launchForResult(this, 563);
                            break;
                    }
                });
        // The positive button is labelled cancel and closes without setting a result, so the host
        // gets the default RESULT_CANCELED.
        builder.setPositiveButton(android.R.string.cancel, (dialog, which) -> finish());
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data ends the screen with no result set, and the request code is not
        // checked.
        if (data == null) {
            finish();
            return;
        }

        String appName =
                data.getStringExtra("extra_app_name");
        String packageName =
                data.getStringExtra("extra_package_name");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "enable_open");
        bundle.putString("extra_package_name", packageName);
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE",
                bundle);
        if (PluginSettings.Setting.isHostSupported(this)) {
            PluginSettings.Setting.setReplaceKeys(bundle,
                    new String[]{"type", "extra_package_name"});
        }
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                "解冻并打开 " + appName);

        setResult(RESULT_OK, intent);
        finish();
    }

}
