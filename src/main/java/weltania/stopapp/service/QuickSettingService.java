/*
 * Provides a Quick Settings tile that is marked active whenever the panel starts listening.
 * Tapping it initializes FreezeController and then opens a view intent for the freeze_all action
 * URI built by AppUtils.
 */
package weltania.stopapp.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import weltania.stopapp.AppUtils;
import weltania.stopapp.FreezeController;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingService extends TileService {

  @Override
  public void onClick() {
    // FreezeController receives this service as its context before the activity is launched.
    FreezeController.init(this);

    //打开冻结全部应用的链接
    Uri uri = AppUtils.buildActionUri("freeze_all");

    Intent // start intent
      intent = new Intent();
      // NEW_TASK is required when starting an activity from a service context; CLEAR_TOP drops any
      // activities above an existing instance of the target.
      intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK|
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(uri);

    startActivity(intent);

    super.onClick();
  }


  @Override
  public void onStartListening() {
    // getQsTile can return null, so the state is changed only when a tile is bound.
    if (getQsTile() != null) {
      getQsTile().setState(Tile.STATE_ACTIVE);
      getQsTile().updateTile();
    }
    super.onStartListening();
  }

  @Override
  public void onStopListening() {
    super.onStopListening();
  }
}
