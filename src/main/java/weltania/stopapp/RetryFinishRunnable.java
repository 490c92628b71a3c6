/*
 * Finishes a footer retry by hiding the failure text and asking the adapter to load again.
 */
package weltania.stopapp;

import android.view.View;

public class RetryFinishRunnable implements Runnable {

  public final RetryClickListener owner;

  public RetryFinishRunnable(RetryClickListener owner) {this.owner = owner;}

  @Override public void run() {
    owner.owner.failedView.setVisibility(View.GONE);

    owner.owner.adapter.loadMore();
  }
}
