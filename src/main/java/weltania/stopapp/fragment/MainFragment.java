/*
 * Shows the presenter's apps in a four-column grid, where a tap asks the presenter to enable an
 * app, and tapping, long-pressing and dragging build a multi-selection instead. The selection set
 * belongs to MainActivity and is read through getSelectedApps, while this fragment keeps its own
 * apps list in adapter order so drag positions map back to apps. Presenter callbacks either
 * replace the list in showApps or apply a DiffUtil diff in updateApps, which also prunes the
 * selection. The activity's bottom sheet expands or collapses as dragging starts and the floating
 * button moves.
 */
package weltania.stopapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import listener.ItemClickListener;

import mvp.MainContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import weltania.stopapp.R;
import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.adapter.DisableAppAdapter;
import weltania.stopapp.base.BaseFragment;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.util.DiffCallBack;
import weltania.stopapp.widget.DragSelectTouchListener;
import weltania.stopapp.widget.MoveFloatingActionButton;

public class MainFragment extends BaseFragment implements MainContract.View {

    private MainActivity activity;
    private MainContract.Presenter presenter;
    private RecyclerView recyclerView;
    public DisableAppAdapter adapter;
    private DragSelectTouchListener dragSelectListener;
    public BottomSheetBehavior bottomSheet;

    /**
     * Indexed by adapter position in onDragSelect, so it must be replaced wherever the adapter's
     * list is replaced, as showApps and updateApps do.
     */
    private List<AppInfo> apps;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View view) {

        activity = (MainActivity) getActivity();

        // The bottom sheet is looked up in the activity's root view, not in this fragment's
        // layout.
        bottomSheet = BottomSheetBehavior.from(activity.rootView.findViewById(R.id.bottom_sheet));

        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(manager);

        adapter = new DisableAppAdapter(activity, recyclerView);
        recyclerView.setAdapter(adapter);

        apps = new ArrayList<>();

        initEmptyView(view);
        showEmptyView(false);

        // initListeners runs before loading so the click handlers and dragSelectListener exist
        // when rows appear; presenter must already be set, since setPresenter is the only place it
        // is assigned.
        initListeners();
        presenter.loadApps();

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet1, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet1, float slideOffset) {

            }
        });
    }

    private void initListeners() {
        //单击事件监听器
        adapter.setOnItemClickListener(new ItemClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo model, int position) {
                Set<AppInfo> selectedApps = activity.getSelectedApps();
                // With no selection a tap enables that app at once, showing progress until
                // onAppRestored or showGrantTip hides it; with a selection the tap toggles the
                // app's membership instead.
                if (selectedApps.size() == 0) {
                    showProgress(true);

                    presenter.enableApp(model, position);
                } else {
                    if (selectedApps.contains(model))
                        selectedApps.remove(model);
                    else
                        selectedApps.add(model);

                    adapter.notifyItemChanged(position);
                    activity.onSelectionChanged();
                }
            }

            @Override
            public void onItemLongClick(AppInfo app, int pos) {
                // A long press starts drag selection from this position and adds the pressed app,
                // so later drag callbacks extend the range from here.
                dragSelectListener.startDragSelection(pos);

                activity.getSelectedApps().add(app);

                adapter.notifyItemChanged(pos);
                activity.onSelectionChanged();
            }

            @Override
            public void onSelectionCleared() {
                // Reloading redraws every row after the selection is cleared.
                presenter.loadApps();
            }
        });

        activity.fab.setOnMoveListener(new MoveFloatingActionButton.OnMoveListener() {
            @Override
            public void onMove(boolean isUp) {
                // The button only drives the bottom sheet while something is selected: moving up
                // expands it, moving down collapses it.
                if (!activity.getSelectedApps().isEmpty()) {
                    if (isUp)
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    else
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        dragSelectListener = new DragSelectTouchListener().setOnDragSelectListener(new DragSelectTouchListener.OnDragSelectListener() {
            @Override
            public void onDragSelect(int start, int end, boolean isSelected) {

                // The range is inclusive at both ends: start 2 and end 5 touch positions 2 to 5,
                // hence the count end - start + 1 = 4 below. Set add and remove make repeated
                // drags over the same rows harmless.
                for (int i = start; i <= end; i++) {

                    if (isSelected) {
                        activity.getSelectedApps().add(apps.get(i));
                    } else {
                        activity.getSelectedApps().remove(apps.get(i));
                    }
                }

                adapter.notifyItemRangeChanged(start, end - start + 1);
                activity.onSelectionChanged();
            }

            @Override
            public void onDragStart() {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Registering the listener on the list lets it see the drag that follows a long press.
        recyclerView.addOnItemTouchListener(dragSelectListener);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.loadApps();
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        // An empty list shows the adapter's own placeholder; the fragment's separate empty view is
        // hidden below in every case.
        if (apps.isEmpty()) {
            adapter.showEmpty(R.drawable.empty, getResources().getString(R.string.no_disable_apps), "");
        }
        this.apps = apps;
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();

        showEmptyView(false);
        showProgress(false);
    }

    /**
     * Shows progress and passes the category code straight to the presenter.
     */
    public void switchCategory(int category) {
        showProgress(true);
        presenter.loadApps(category);
    }

    /**
     * 清除selectedApps所有数据
     */
    public void clearSelection() {
        // Progress is shown and the list reloaded after clearing so each row is redrawn
        // unselected.
        showProgress(true);
        activity.getSelectedApps().clear();
        presenter.loadApps();
    }

    @Override
    public void updateApps(List<AppInfo> oldApps, List<AppInfo> newApps) {
        // The diff runs without move detection and is dispatched before the adapter receives the
        // new list.
        DiffUtil.calculateDiff(new DiffCallBack(oldApps, newApps), false).dispatchUpdatesTo(adapter);
        apps = newApps;
        adapter.setApps(apps);

        // Each app still in the new list is removed from the selection and its row redrawn;
        // selected apps that left the list remain in the set.
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            if (activity.getSelectedApps().contains(appInfo)) {
                activity.getSelectedApps().remove(appInfo);
                adapter.notifyItemChanged(i);
            }
        }
        activity.onSelectionChanged();

        // An undo snackbar appears whenever the activity holds a non-empty undoMessage.
        if (!TextUtils.isEmpty(activity.undoMessage))
            showUndoBar(activity.rootView, activity.undoMessage);

        showProgress(false);

        if (apps.isEmpty()) {
            adapter.showEmpty(R.drawable.empty, getResources().getString(R.string.no_disable_apps), "");
        }
    }

    @Override
    public void onAppRestored(AppInfo appInfo, int position) {
        // A null app skips the row update, but progress is hidden either way.
        if (appInfo != null) {
            appInfo.setEnable(1);
            adapter.updateItem(position, appInfo);
        }

        showProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showGrantTip() {
        showProgress(false);
        // The text comes from a string resource, the snackbar stays until dismissed, and its
        // action opens a web page through an ACTION_VIEW intent.
        Snackbar.make(activity.rootView, getString(R.string.if_want_to_use_please_grant_app_dpm), Snackbar.LENGTH_INDEFINITE)
                .setAction("去激活", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.example/"));
                        startActivity(intent);
                    }
                }).show();
    }

    public void reloadData() {
        // Uses the presenter's reload rather than the loadApps calls used elsewhere in this
        // fragment.
        presenter.reload();
    }
}
