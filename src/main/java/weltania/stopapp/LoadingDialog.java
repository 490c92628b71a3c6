/*
 * Indeterminate horizontal progress dialog that can never be cancelled and can switch between a
 * spinner view and a progress view. show records the start time so that dismiss can delay closing
 * a dialog that was visible only briefly.
 */
package weltania.stopapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * 显示/关闭加载
 */

public class LoadingDialog extends ProgressDialog {

  public boolean showSpinner = true;
  public long showStartTime;

  public LoadingDialog(Context context) {
    super(context);

    setTitle(R.string.app_name);
    setCancelable(false);
    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    setIndeterminate(true);

  }

  public static LoadingDialog create(Context context) {
    return new LoadingDialog(context);
  }

  @Override
  public final void setCancelable(boolean flag) {
    // The flag is ignored and false is always forced, so the dialog stays non-cancelable whatever
    // callers pass.
    super.setCancelable(false);
  }

  @Override
  public void show() {
    super.show();

    updateViews();
    showStartTime = System.currentTimeMillis();
  }

  @Override
  public void dismiss() {
    // Example: a dismiss 40 ms after show posts the close for 150 ms later, while a dismiss at 100
    // ms or more closes the dialog at once.
    if (System.currentTimeMillis() - showStartTime < 100 && getWindow() != null) {
      final View decorView = getWindow().getDecorView();
      decorView.postDelayed(() -> super.dismiss(), 150L);
    } else {
      super.dismiss();
    }
  }

  public void setShowSpinner(boolean spinner) {
    showSpinner = spinner;
    if (isShowing()) {
      updateViews();
    }
  }

  public final void updateViews() {
    final View spinner = findViewById(16909262);
    final View progress = findViewById(16909263);
    // If either view isn't found, visibility is left unchanged.
    if (spinner == null || progress == null) {
      return;
    }
    spinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
    progress.setVisibility(showSpinner ? View.GONE : View.VISIBLE);
  }

}
