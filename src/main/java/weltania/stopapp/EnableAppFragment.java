/*
 * Shows a list of apps to enable and routes each choice through a confirmation dialog to the
 * presenter, which reports back through the EnableAppView callbacks. initViews builds the
 * RecyclerView and adapter, attaches the click listener and then starts the presenter. loadData
 * and pull-to-refresh both ask the presenter for apps. When the list turns out empty, or its last
 * item is removed, an exit dialog offers to close the activity.
 */
package weltania.stopapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltania.stopapp.activity.EnableSystemAppActivity;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

public class EnableAppFragment extends BaseFragment implements EnableAppView {

    public EnableAppPresenter presenter;

    public EnableSystemAppActivity activity;
    public MessageDialog dialog;
    public ProgressDialog progressDialog;

    public AppListAdapter adapter;

    /**
     * Static accessor so the dialog callback in the anonymous listener reads the presenter field
     * at click time.
     */
    public static EnableAppPresenter getPresenter(EnableAppFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enable_system_app;
    }

    @Override
    public void initViews(View viewRoot) {
        // creates the presenter for this view
        new EnableAppPresenterImpl(this);

        // Every UI method returns early while activity is null, and it is only set here, so
        // dialogs and toasts before initViews are dropped silently.
        activity = (EnableSystemAppActivity) getActivity();
        RecyclerView recyclerView = viewRoot.findViewById(R.id.package_list);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(activity, linearLayoutManager.getOrientation()));

        adapter = new AppListAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);
        setItemListener();

        // The presenter field is only assigned in setPresenter, so that must already have run or
        // this call throws NullPointerException.
        presenter.start();
    }

    @Override
    public void loadData() {
        presenter.loadApps();
    }

    public final void setItemListener() {
        adapter.setOnItemClickListener(new AppClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo appInfo, int position) {
                // Enabling happens only after OK; position is passed along so the presenter can
                // later report the same row to onItemRemoved.
                showDialog(getString(R.string.title_dialog), getString(R.string.msg_dialog_item_enable),
                        (dialog, which) -> getPresenter(EnableAppFragment.this).enableApp(appInfo, position));
            }

            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.removeItem(position);
        // Removing the last row leaves nothing to enable, so the user is offered to leave.
        if (adapter.getItemCount() == 0) showExitDialog();
    }

    @Override
    public void setPresenter(EnableAppPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean isShow) {
        if (activity == null) return;

        if (isShow) {
            // One ProgressDialog is created lazily and then reused; later calls only show it again
            // if it is hidden.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getString(R.string.alert_loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            // Hiding before any dialog was ever shown does nothing.
            if (progressDialog == null) return;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public final void showExitDialog() {
        showDialog(getString(R.string.title_dialog), getString(R.string.msg_no_more_app),
                (dialog, which) -> activity.finish());
    }

    @Override
    public void showToast(int id) {
        if (activity == null) return;

        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        if (activity == null) return;

        // At most one MessageDialog is kept: any earlier one is cancelled and dropped before the
        // new one replaces it.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.cancel();
            dialog = null;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, listener);
        // The cancel button has no listener, so it only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        MessageDialog dialog = builder.create();
        dialog.show();
        this.dialog = dialog;
    }

    @Override
    public void showApps(List<AppInfo> appInfoList) {
        // An empty result never reaches the adapter; the exit dialog shows instead.
        if (appInfoList.size() > 0)
            adapter.setAppList(false, appInfoList);
        else showExitDialog();
    }

}
