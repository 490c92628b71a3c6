package weltania.stopapp.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.List;

import h.AppDbHelper;

import i.AppDisabler;
import i.DisableCallback;

import weltania.stopapp.R;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.util.AppUtil;

/**
 * Quick Settings tiles exist only from API 24 (N) on.
 */
@TargetApi(Build.VERSION_CODES.N)
public class TILEService extends TileService {
    @Override
    public void onStartListening() {
        // The tile shows active only while hasDpmPermission holds.
        if (AppUtil.hasDpmPermission(this)) {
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
        if (AppUtil.hasDpmPermission(this)) {
            final AppDbHelper db = new AppDbHelper(this);
            List<AppInfo> appInfoList = db.queryAll("table_appInfo");
            // Disables every app stored in table_appInfo. Each success records state 0 for that
            // package, and a failure leaves its row unchanged.
            for (final AppInfo appInfo : appInfoList) {
                AppDisabler.setAppDisabled(this, appInfo.getAppPackageName(), true, new DisableCallback() {
                    @Override
                    public void onSuccess() {
                        db.updateState(appInfo.getAppPackageName(), 0, "table_appInfo");
                    }

                    @Override
                    public void onFailure() {
                        //冻结失败
                    }
                });
            }
            getQsTile().setState(Tile.STATE_ACTIVE);
            // The success toast and active state are shown whether or not any single disable
            // failed.
            FancyToast.makeText(this, getString(R.string.disable_success),
                    Toast.LENGTH_SHORT, FancyToast.a, false).show();
        } else {
            FancyToast.makeText(this, getString(R.string.if_want_to_use_please_grant_app_dpm),
                    Toast.LENGTH_SHORT, FancyToast.c, false).show();
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
        AppUtil.notifyChanged(this);
        super.onClick();
    }

}
