/*
 * Reads a stored option and either opens MainActivity or requests the freeze-all action URI, then
 * finishes in every case.
 */
package weltania.stopapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import weltania.stopapp.AppUtils;
import weltania.stopapp.PrefUtils;

/**
 * 关联 systemui 长按Home键，根据设置打开主界面或一键冻结
 */
public class AssistActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = this.getApplicationContext();

        // The option is stored as a string and parsed here. A missing value counts as 1, and a
        // non-numeric one makes parseInt throw.
        int openOption =
                Integer.parseInt((String) PrefUtils.get(this,
                        "sp_longpress_home_to_open_option",
                        "1"));

        Intent intent = new Intent().setAction(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (openOption) {
            case 1:
                intent.setClass(this, MainActivity.class);

                context.startActivity(intent);
                finish();
                break;
            case 2:
                // No class is set, so the system resolves this intent by its action URI; any
                // option value other than 1 or 2 just finishes.
                intent.setData(AppUtils.buildActionUri("freeze_all"));

                context.startActivity(intent);
                finish();
                break;
            default:
                finish();
                break;
        }

    }

}
