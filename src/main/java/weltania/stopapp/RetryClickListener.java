/*
 * Handles a tap on the footer's failure text. It reopens the adapter's canLoadMore gate, fades the
 * progress view in and the text out, and after 300 ms hands off to RetryFinishRunnable to request
 * the next page.
 */
package weltania.stopapp;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class RetryClickListener extends ViewClickListener {

  public final LoadFailedRunnable owner;

  public RetryClickListener(LoadFailedRunnable owner) {this.owner = owner;}

  @Override public void onViewClick(View v) {
    owner.adapter.canLoadMore = true;

    owner.progress.setVisibility(View.VISIBLE);
    ViewPropertyAnimatorCompat progressAnimator = ViewCompat.animate(owner.progress);
    progressAnimator.alpha(1f);
    progressAnimator.start();

    ViewPropertyAnimatorCompat textAnimator = ViewCompat.animate(owner.failedView);
    textAnimator.alpha(0f);
    textAnimator.start();
    owner.failedView.postDelayed(new RetryFinishRunnable(this), 300);
  }
}
