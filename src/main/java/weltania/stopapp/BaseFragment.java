/*
 * Base fragment that inflates the subclass's layout and calls its loadData once per created view.
 * The call happens the first time the fragment is visible, whether visibility comes from
 * hide/show, the user-visible hint or onResume. It owns a MessageHandler, whose queued work is
 * cleared when the view is destroyed.
 */
package weltania.stopapp;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class BaseFragment extends Fragment implements MessageHandler.Callback {

    /**
     * Cleared after the first load, so loadData runs once per view, not on every time the fragment
     * becomes visible.
     */
    public boolean viewCreated = false;
    /**
     * Updated by onHiddenChanged and setUserVisibleHint; onResume checks the hint directly
     * instead.
     */
    public boolean visible;

    public MessageHandler handler;

    public SwipeRefreshLayout swipeRefresh;

    public abstract int getLayoutId();

    public abstract void initViews(View contentView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        initViews(contentView);

        viewCreated = true;

        // The handler exists only from onCreateView on, which onDestroyView relies on.
        handler = new MessageHandler(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token matches every entry, so all pending callbacks and messages are dropped and
        // none reach a fragment without a view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            visible = true;
            loadDataIfReady();
        } else {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
            loadDataIfReady();
        } else {
            visible = false;
            onInvisible();
        }
    }

    public void initSwipeRefresh(View contentView) {
        // The layout must contain R.id.swipe_refresh, and setRefreshing only works after this
        // call; the widget starts disabled, so a pull gesture does nothing.
        swipeRefresh = contentView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.black);
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            loadDataIfReady();
        }
    }

    /**
     * Example: the view is created while hidden, so nothing loads; when it is shown, loadData runs
     * and viewCreated is cleared, so later shows skip loading until a new view is created.
     */
    public final void loadDataIfReady() {
        if (viewCreated && visible) {
            loadData();
            viewCreated = false;
        }
    }

    public abstract void loadData();

    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    public final void onInvisible() {
    }

}
