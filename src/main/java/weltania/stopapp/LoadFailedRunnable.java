/*
 * Posted 300 ms after a failed load-more, it hides the footer's progress view and attaches a
 * RetryClickListener, so tapping the failure text starts a retry.
 */
package weltania.stopapp;

import android.view.View;
import android.widget.TextView;

public class LoadFailedRunnable implements Runnable {

  public final View progress;
  public final TextView failedView;
  public final LoadMoreAdapter adapter;

  public LoadFailedRunnable(LoadMoreAdapter adapter, View progress, TextView failedView) {
    this.adapter = adapter;
    this.progress = progress;
    this.failedView = failedView;
  }

  @Override public void run() {
    progress.setVisibility(View.GONE);

    failedView.setOnClickListener(new RetryClickListener(this));
  }
}
