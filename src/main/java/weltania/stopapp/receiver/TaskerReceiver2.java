/*
 * Turns a plugin broadcast into a view intent for the app's own handlers. Type disable opens the
 * freeze_all action URI. Type enable_open opens the run URI for the supplied package and does
 * nothing when no package name is given; any other type is ignored.
 */
package weltania.stopapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import weltania.stopapp.AppUtils;

public class TaskerReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The bundle extra is required: the next line calls getString on it without a null check.
        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        String type = bundle.getString("type");
        String packageName = bundle.getString("extra_package_name");
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity, and
        // startActivity from it requires a new task.
        Intent i = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ("disable".equals(type)) {
            i.setData(AppUtils.buildActionUri("freeze_all"));
            context.startActivity(i);
        } else if ("enable_open".equals(type)) {
            if (packageName != null) {
                i.setData(AppUtils.runAppUri(packageName, null));
                context.startActivity(i);
            }
        }
    }

}
