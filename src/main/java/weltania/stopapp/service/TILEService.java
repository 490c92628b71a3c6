/*
 * A Quick Settings tile that, while this app is an active device admin, passes every app stored in
 * the database to AppBatchToggler.toggleApp with the flag true and, for each app reported back as
 * toggled, stores its enabled value as 0. The tile's state mirrors the admin check, both when the
 * tile starts listening and again on each click. Both branches of a click end by writing "all" to
 * the "sp_action_refresh_app" preference.
 */
package weltania.stopapp.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.List;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppInfoDao;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.DefaultPermissionChecker;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

@TargetApi(Build.VERSION_CODES.N)
public class TILEService extends TileService {
    @Override
    public void onStartListening() {
        // The tile shows active only while this app is an active device admin.
        if (new DefaultPermissionChecker().isAdminActive()) {
            getQsTile().setState(Tile.STATE_ACTIVE);
        } else {
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onClick() {
        if (new DefaultPermissionChecker().isAdminActive()) {
            final AppInfoDao db = BaseApplication.getAppDatabase();
            // The loop runs over whatever findAll returns; on an empty list nothing is toggled,
            // yet the success toast below still shows.
            List<AppInfo> appInfoList = db.findAll();
            for (final AppInfo appInfo : appInfoList) {
                new AppBatchToggler().toggleApp(appInfo, true, new BatchToggleCallback() {
                    @Override
                    public void onAppToggled(AppInfo toggled) {
                        // Updates by the package of the loop's captured appInfo, not of the
                        // toggled argument passed back to the callback.
                        db.updateEnable(appInfo.getAppPackageName(), 0);
                    }

                    @Override
                    public void onError(ErrorResult result) {
                        //冻结失败
                    }
                });
            }
            // Set after the loop whether or not any app's onError was called; the success toast
            // likewise does not depend on those results.
            getQsTile().setState(Tile.STATE_ACTIVE);
            FancyToast.makeText(this, getString(R.string.disable_success),
                    Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
        } else {
            FancyToast.makeText(this, getString(R.string.if_want_to_use_please_grant_app_dpm),
                    Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
        // Runs after both branches, including when admin is not active.
        PrefUtils.put(this, "sp_action_refresh_app", "all");
        super.onClick();
    }

}
