/*
 * Drives a RecyclerView list that appends pages on demand. Besides content rows, it shows one
 * footer row (type 10002) while a load-more listener is set and items exist, or a single
 * empty-state row (type 10003) when the list is empty. A scroll listener added on attach calls
 * loadMore when the last visible position reaches the end. loadMore bumps page, closes the
 * canLoadMore gate and notifies the listener, and appendItems reopens the gate when data arrives.
 * Failures turn the footer or empty view into a retry control: the footer's retry calls loadMore
 * again, and the empty view's retry calls the click listener's onRetry. Subclasses supply the row
 * layout and bind each row.
 */
package weltania.stopapp;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.science.baserecyclerviewadapter.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public Context context;

  /**
   * Receives onRetry when the empty view is tapped after a failure; while null, that tap does
   * nothing.
   */
  public AppClickListener<T> itemClickListener;

  /**
   * replaceItems and setItems swap this reference for the caller's list, while appendItems and
   * removeItem change the list in place.
   */
  public List<T> items;

  /**
   * Written by onScrolled. While it is false, onScrolled returns at once, and only the idle check
   * in onScrollStateChanged can start loads; nothing in this class sets it back to true.
   */
  public boolean autoLoading = true;
  /**
   * Starts true, which blocks both scroll callbacks until replaceItems receives a non-empty list;
   * showLoadFailed sets it again when loading fails with no items.
   */
  public boolean loadFailed = true;
  /**
   * Keeps only one load in flight: loadMore and a footer failure close it, and appendItems and a
   * footer retry click open it.
   */
  public boolean canLoadMore = true;
  /**
   * Passed to onLoadMore after loadMore increments it; replaceItems resets it to 1, so the next
   * request after a fresh list asks for page 2.
   */
  public int page = 0;
  public OnLoadMoreListener loadMoreListener;
  public RecyclerView.OnScrollListener loadMoreScrollListener;
  /**
   * Highest layout position already animated, so rows scrolled back into view do not replay it;
   * replaceItems resets it to -1.
   */
  public int lastAnimatedPosition = -1;
  public boolean animateItems = true;
  public RecyclerView recyclerView;
  public ItemAnimation itemAnimator;
  /**
   * Both views are inflated once in the constructor, and every footer or empty holder wraps these
   * same instances.
   */
  public View footerView;
  public View emptyView;

  public LoadMoreAdapter(Context context, RecyclerView recyclerView) {
    this.context = context;
    this.recyclerView = recyclerView;
    items = new ArrayList<>();
    itemAnimator = new ItemAnimation();
    footerView = LayoutUtils.inflate(this.context, R.layout.item_footer, (ViewGroup) recyclerView.getParent());
    emptyView = LayoutUtils.inflate(this.context, R.layout.item_empty, (ViewGroup) recyclerView.getParent());
  }

  // 10002: loadMore，10003: emptyView
  @Override public int getItemViewType(int position) {
    // An empty list with an empty view collapses to a single empty row, whatever position is asked
    // for.
    if (items.isEmpty() && emptyView != null) {
      return 10003;
    } else if (isLoadMorePosition(position)) {
      return 10002;
    } else {
      return superGetItemViewType(position);
    }
  }

  @Override public int getItemCount() {
    // An empty list shows exactly one row, the empty view; otherwise the count is the items plus
    // one footer row when getLoadMoreItemCount reports it.
    if (items.isEmpty() && emptyView != null) {
      return 1;
    } else {
      return items.size() + getLoadMoreItemCount();
    }
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);

    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // In grids, footer and empty rows span every column while content rows take one span.
    if (layoutManager instanceof GridLayoutManager) {
      ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override public int getSpanSize(int position) {
          // A type of 10003 at position 0 means the list is in its empty state, so that single row
          // spans the full width.
          if (isLoadMorePosition(position) || getItemViewType(0) == 10003) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
          } else {
            return 1;
          }
        }
      });
    }

    // The scroll listener is only added if setOnLoadMoreListener ran before the adapter was
    // attached; otherwise addLoadMoreScrollListener returns early.
    addLoadMoreScrollListener(recyclerView, layoutManager);
  }

  public final void addLoadMoreScrollListener(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
    if (loadMoreListener == null) return;

    loadMoreScrollListener = new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Once auto loading has stopped, a load starts only when scrolling settles with the last
        // row visible. For example, 20 items plus the footer give a count of 21, so a last visible
        // position of 20 triggers it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
            && !loadFailed
            && !autoLoading
            && findLastVisiblePosition(layoutManager) + 1 == getItemCount()) {
          loadMore();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (loadFailed || !autoLoading) return;

        // Reaching the footer while scrolling loads at once, and loadMore ignores repeats while
        // canLoadMore is closed. Scrolling away turns autoLoading off, which hands loading to the
        // idle check above.
        boolean isAtTheFooter = findLastVisiblePosition(layoutManager) + 1 == getItemCount();

        if (isAtTheFooter) {
          loadMore();
          autoLoading = true;
        } else {
          autoLoading = false;
        }
      }
    };
    recyclerView.addOnScrollListener(loadMoreScrollListener);
  }

  @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // Takes out the listener that the attach added, so attaching again adds only one.
    recyclerView.removeOnScrollListener(loadMoreScrollListener);
  }

  /**
   * GridLayoutManager is a LinearLayoutManager, so grids take the first branch. Staggered grids
   * use the largest last position across spans. Any other manager gives -1, so the end check -1 +
   * 1 == count matches only a count of 0.
   */
  public final int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager instanceof LinearLayoutManager) {
      return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
      return maxOf(positions);
    } else return -1;
  }

  /**
   * Needs at least one element; for example, spans ending at {17, 19, 18} give 19.
   */
  public final int maxOf(int[] positions) {
    int value = positions[0];
    for (int pos : positions) {
      if (pos > value) value = pos;
    }
    return value;
  }

  /**
   * Once a load-more listener exists, any position at or past the last counts as the footer; with
   * 5 items the count is 6 and position 5 qualifies.
   */
  public final boolean isLoadMorePosition(int position) {
    return loadMoreListener != null && position >= getItemCount() - 1;
  }

  /**
   * While canLoadMore is closed, calls do nothing until appendItems or a retry click reopens it.
   * page is incremented before the callback, so the first call passes 1.
   */
  public final void loadMore() {
    if (canLoadMore && loadMoreListener != null) {
      page++;
      canLoadMore = false;
      loadMoreListener.onLoadMore(page);
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);

    // Footer and empty rows span all columns in a staggered grid; content rows get the entrance
    // animation instead.
    if (isLoadMorePosition(holder.getLayoutPosition())
        || (holder.getItemViewType() == 10003)) {
      ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
        ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
      }
    } else {
      animateItem(holder);
    }
  }

  // 根据 position 获取 item type，应用于列表中有多种不同类型 item 时
  public int superGetItemViewType(int position) {
    // RecyclerView.Adapter returns 0 here, which onBindViewHolder handles as content through its
    // default branch.
    return super.getItemViewType(position);
  }

  // 根据 item type 创建对应的 ViewHolder
  public SimpleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    // viewType is ignored here, so every content row comes from createContentViewHolder unless a
    // subclass overrides this method.
    return createContentViewHolder(parent);
  }

  // item 的布局资源 id
  public abstract int getContentLayoutRes();

  // 绑定 item layout 对应 ViewHolder 的内容
  // 仅绑定 item layout 中的内容，不包括 loadMore、emptyView 两种状态的 layout 中的内容
  public abstract void bindItem(SimpleViewHolder holder, List<T> items, int position);

  // 创建 item layout 对应的 ViewHolder
  public SimpleViewHolder createContentViewHolder(ViewGroup parent) {
    int layoutId = getContentLayoutRes();
    return SimpleViewHolder.create(context, layoutId, parent);
  }

  // 每次绑定 ViewHolder 后调用，包括 loadMore、emptyView 两种状态
  public abstract void bindContentViewHolder(SimpleViewHolder holder, List<T> items, int position);

  // loadMore 和 emptyView 两种状态不绑定内容
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Type 10001 and any other non-reserved type bind through bindItem. Footer and empty rows keep
    // whatever showLoadFailed and showEmptyView set on their shared views.
    switch (holder.getItemViewType()) {
      case 10001:
        bindItem((SimpleViewHolder) holder, items, position);
        break;
      case 10002:
      case 10003:
        break;
      default:
        bindItem((SimpleViewHolder) holder, items, position);
        break;
    }
  }

  // 用于增量更新
  public void bindPayload(SimpleViewHolder holder, int position, List<Object> payloads) {
    // Payloads are ignored by default, so a partial update binds nothing here unless a subclass
    // overrides this method.
    return;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 10002:
        // A single footer view serves every footer holder, since getLoadMoreItemCount adds at most
        // one footer row.
        return SimpleViewHolder.wrap(footerView);
      case 10003:
        return SimpleViewHolder.wrap(emptyView);
      default:
        return createItemViewHolder(parent, viewType);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
      List<Object> payloads) {
    // RecyclerView calls this overload; with no payloads it falls back to the full two-argument
    // bind.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      bindPayload((SimpleViewHolder) holder, position, payloads);
    }

    // Runs after every bind, footer and empty rows included, so position can equal items.size()
    // for the footer, or be 0 for the empty row.
    bindContentViewHolder((SimpleViewHolder) holder, items, position);
  }

  public List<T> getItems() {
    return items;
  }

  /**
   * No notify call is made, so the caller has to refresh the list itself.
   */
  public void setItems(List<T> items) {
    this.items = items;
  }

  public void removeItem(int position) {
    items.remove(position);
    notifyItemRemoved(position);

    // Removing a row can bring the footer into view without any scroll, so the end check is
    // repeated here.
    if (findLastVisiblePosition(recyclerView.getLayoutManager()) + 1 == getItemCount()) {
      loadMore();
    }
  }

  public void setItem(int position, T item) {
    items.set(position, item);
    notifyItemChanged(position);
  }

  /**
   * On success the data is appended; otherwise it goes to replaceItems, which ignores null or
   * empty lists.
   */
  public void onDataLoaded(boolean success, List<T> data) {
    if (success) {
      appendItems(data);
    } else {
      replaceItems(data);
    }
  }

  public final void appendItems(List<T> data) { // 加载完成 isLoadMore 类型
    // The inserted range starts at the old size. For example, 20 items plus 10 new ones notify
    // positions 20 to 29 and push the footer to 30. data must be non-null.
    int curSize = items.size();
    items.addAll(data);
    notifyItemRangeInserted(curSize, data.size());
    canLoadMore = true;
  }

  public void replaceItems(List<T> items) {
    // A null or empty list changes nothing: the rows, page and failure flag all stay as they were.
    if (items != null && !items.isEmpty()) {
      this.items = items;
      notifyDataSetChanged();

      // Clearing loadFailed re-enables scroll loading, page restarts at 1, and rows animate again
      // from the top.
      loadFailed = false;
      page = 1;
      lastAnimatedPosition = -1;
    }
  }

  public int getLoadMoreItemCount() {
    // The footer row exists only while a load-more listener is set and at least one item is
    // present.
    return loadMoreListener != null && !items.isEmpty() ? 1 : 0;
  }

  public void setOnItemClickListener(AppClickListener<T> clickListener) {
    itemClickListener = clickListener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }

  public void startAnimator(Animator animator, int position) {
    // Uses the same 300 ms as the delayed runnables; position is not used by this default.
    animator.setDuration(300).start();
    animator.setInterpolator(new LinearInterpolator());
  }

  public final void animateItem(RecyclerView.ViewHolder holder) {
    // Only rows past the furthest animated position animate, and only while animateItems is true.
    // For example, after positions 0 to 7 have animated, position 5 returning is skipped and
    // position 8 animates.
    if (holder.getLayoutPosition() > lastAnimatedPosition && animateItems) {
      for (Animator animator : itemAnimator.getAnimators(holder.itemView)) {
        startAnimator(animator, holder.getLayoutPosition());
      }
      lastAnimatedPosition = holder.getLayoutPosition();
    }
  }

  public void showLoadFailed(int iconRes, String reason, String message) {
    if (!items.isEmpty()) { // 当前页有内容，加载更多失败
      if (footerView != null) {
        // Closing the gate stops scroll-triggered loads until the retry click reopens it.
        canLoadMore = false;

        final View progress = footerView.findViewById(R.id.progress);
        ViewPropertyAnimatorCompat progressAnimator = ViewCompat.animate(progress);
        progressAnimator.alpha(0f);
        progressAnimator.start();

        final TextView tv = (TextView) footerView.findViewById(R.id.tv_load_result);
        tv.setText(context.getString(R.string.load_failed_custom, message));
        tv.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat textAnimator = ViewCompat.animate(tv);
        textAnimator.alpha(1f);
        textAnimator.start();
        // Once the 300 ms fades finish, LoadFailedRunnable hides the progress view and makes the
        // text tappable for a retry.
        progress.postDelayed(new LoadFailedRunnable(this, progress, tv), 300);
      }
    } else {
      // With no items the failure shows in the empty view, and loadFailed blocks scroll loads
      // until replaceItems gets data.
      showEmptyView(iconRes, reason);
      loadFailed = true;
    }
  }

  public final void showEmptyView(int iconRes, String reason) {
    if (emptyView == null) return;

    final View progress = emptyView.findViewById(R.id.progress);
    ViewPropertyAnimatorCompat progressAnimator = ViewCompat.animate(progress);
    progressAnimator.alpha(0f);
    progressAnimator.start();
    // The progress view fades out, then leaves the layout after 300 ms.
    progress.postDelayed(new Runnable() {
      @Override public void run() {progress.setVisibility(View.GONE);}
    }, 300);

    // set the no data view
    final TextView tv = (TextView) emptyView.findViewById(R.id.tv_no_data);
    tv.setVisibility(View.VISIBLE);
    // set the no data icon
    Drawable drawable = context.getResources().getDrawable(iconRes);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    // set the no data text
    tv.setCompoundDrawablePadding(16);
    tv.setText(reason);

    ViewPropertyAnimatorCompat textAnimator = ViewCompat.animate(tv);
    textAnimator.alpha(1f);
    textAnimator.start();

    View rlEmpty = emptyView.findViewById(R.id.rl_empty);
    // The tap retries only if an item click listener has been set by the time it happens.
    rlEmpty.setOnClickListener(new ViewClickListener() {
      @Override public void onViewClick(View view) {
        if (itemClickListener != null) {
          resetEmptyView(itemClickListener, progress, tv);
        }
      }
    });
  }

  public final void resetEmptyView(AppClickListener<T> listener, final View progress,
      final TextView tv) {
    if (emptyView == null) return;

    View rlEmpty = emptyView.findViewById(R.id.rl_empty);
    // Removing the listener first makes further taps do nothing until showEmptyView sets it again,
    // so one tap triggers at most one retry.
    rlEmpty.setOnClickListener(null);

    ViewPropertyAnimatorCompat progressAnimator = ViewCompat.animate(progress);
    progressAnimator.alpha(1f);
    progressAnimator.start();
    ViewPropertyAnimatorCompat textAnimator = ViewCompat.animate(tv);
    textAnimator.alpha(0f);
    textAnimator.start();
    // After the 300 ms cross-fade the text leaves the layout, the progress view returns, and
    // onRetry asks the listener to reload.
    tv.postDelayed(new Runnable() {
      @Override public void run() {
        tv.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        listener.onRetry();
      }
    }, 300);
  }
}
