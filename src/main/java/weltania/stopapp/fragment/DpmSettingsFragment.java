/*
 * Shows apps in a divided vertical list and turns both switch toggles and row taps into app clicks
 * on a presenter. initView wires the list and adapter, then creates the presenter, which calls
 * back into setPresenter. Only after that can loadApps use the presenter field. Data comes back
 * through showApps, and the presenter is detached when the fragment is destroyed.
 */
package weltania.stopapp.fragment;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weltania.stopapp.AppClickListener;
import weltania.stopapp.AppListContract;
import weltania.stopapp.DpmSettingsPresenter;
import weltania.stopapp.R;
import weltania.stopapp.activity.DpmSettingsActivity;
import weltania.stopapp.adapter.DpmSettingsAdapter;
import weltania.stopapp.base.BaseFragment;
import weltania.stopapp.bean.AppInfo;

public class DpmSettingsFragment extends BaseFragment implements AppListContract.ListView {

    private DpmSettingsActivity activity;
    private RecyclerView recyclerView;

    private DpmSettingsAdapter adapter;
    private AppListContract.ListPresenter presenter;

    public static DpmSettingsFragment newInstance() {
        return new DpmSettingsFragment();
    }

    @Override
    protected void initView(View root) {
        setHasOptionsMenu(true);
        // The cast requires the host to be a DpmSettingsActivity; any other host makes it throw
        // ClassCastException.
        this.activity = (DpmSettingsActivity) getActivity();

        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, layoutManager.getOrientation()));

        adapter = new DpmSettingsAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);

        // the presenter registers itself through setPresenter
        new DpmSettingsPresenter(activity, this);
        setItemClickListener();

        // Needs presenter to have been set by the constructor call above; if it was not, this call
        // throws NullPointerException.
        presenter.loadApps();
    }

    private void setItemClickListener() {
        // Toggles and row taps both end in the same onAppClick. The new checked state is not
        // passed on, so the presenter decides what a click does.
        adapter.setCheckedChangeListener((appInfo, position, isChecked) -> presenter.onAppClick(appInfo));
        adapter.setOnItemClickListener(new AppClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo appInfo, int position) {
                presenter.onAppClick(appInfo);
            }

            @Override
            public void onItemLongClick(AppInfo appInfo, int position) {
            }

            @Override
            public void onRetry() {
                // A retry tap calls the onItemsCleared hook, which does nothing in this class but
                // can be overridden by subclasses.
                onItemsCleared();
            }
        });
    }

    protected void onItemsCleared() {

    }

    @Override
    public void showApps(List<AppInfo> appInfos, boolean loadFinish) {
        // A null list keeps the current items.
        if (appInfos != null)
            adapter.setItems(appInfos);

        // This method asks for a redraw only when loadFinish is true, so partial loads can replace
        // the items without a refresh here.
        if (loadFinish)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(AppListContract.ListPresenter presenter) {
        // A null argument is ignored, so this method can never clear the field; detachPresenter is
        // the only place it becomes null.
        if (presenter != null)
            this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // The presenter is told to drop this view before the superclass runs its teardown.
        detachPresenter();
        super.onDestroy();
    }

    public void detachPresenter() {
        if (presenter != null) {
            // The presenter is detached and then the field is nulled, so a second call does
            // nothing.
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_tab;
    }

}
