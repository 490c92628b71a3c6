package weltania.stopapp;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class RetryClickListener extends ViewClickListener {

  public final LoadFailedRunnable owner;

  public RetryClickListener(LoadFailedRunnable owner) {this.owner = owner;}

  @Override public void onViewClick(View v) {
    // This must be true before RetryFinishRunnable calls loadMore, or that request is dropped.
    owner.adapter.canLoadMore = true;

    owner.progress.setVisibility(View.VISIBLE);
    ViewPropertyAnimatorCompat a = ViewCompat.animate(owner.progress);
    a.alpha(1f);
    a.start();

    ViewPropertyAnimatorCompat c = ViewCompat.animate(owner.failedView);
    c.alpha(0f);
    c.start();
    owner.failedView.postDelayed(new RetryFinishRunnable(this), 300);
  }
}
