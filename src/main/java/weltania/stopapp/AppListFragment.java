/*
 * Acts as the view half of a presenter that owns the app list and the current selection: the
 * fragment builds the grid, turns taps, long presses and drag ranges into presenter selection
 * calls, and keeps the bottom sheet hidden, expanded or collapsed to match the selection and
 * scrolling. The presenter must exist before the views are built, since onCreate creates and
 * attaches it and initViews then calls into it through loadData and the listeners. The preference
 * "sp_action_refresh_app" works as a shared flag: onStart reloads when it reads "all", and the
 * flag is reset to "none" in onCreate, onStart and startRefresh. Loading may first pass an
 * app-lock prompt, and failing it finishes the activity.
 */
package weltania.stopapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.weltania.stopapp.activity.IntroActivity;
import com.weltania.stopapp.widget.SheetFeatureView;

import java.util.List;
import java.util.Objects;

import moe.shizuku.api.ShizukuClient;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Shows the app grid, the selection bottom sheet and shortcut popups. It is the HomeGridView view
 * for HomeGridPresenter and forwards button ids to it.
 */
public class AppListFragment extends BaseFragment implements HomeGridView {

    /**
     * Views and helpers below are looked up or created in initViews and setupListeners, so they
     * are null until initViews(View) has run.
     */
    public MainActivity activity;
    public CoordinatorLayout coordinatorLayout;
    public AppListPresenter presenter;
    public BottomSheetBehavior<View> bottomSheet;
    public RecyclerView recyclerView;
    public BatchTouchHelper touchHelper;
    public AppAdapter adapter;
    /**
     * Anchors for the shortcut popups: appMenuAnchor is used when shortcuts are picked for one
     * selected app, shortcutMenuAnchor when a single app's shortcuts are launched.
     */
    public LinearLayout appMenuAnchor;
    public LinearLayout shortcutMenuAnchor;

    /**
     * The action sheet's own view, used only to post sheet state changes onto its message queue.
     */
    public View sheetView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast assumes the host is always MainActivity; cancelTasks relies on this for resetState.
        activity = (MainActivity) getActivity();

        // the presenter registers itself through setPresenter
        new HomeGridPresenter(this, this);
        // Works only because the presenter's constructor has already stored itself in the
        // presenter field.
        presenter.attach();

        // Clears any pending refresh flag so the first onStart does not reload on top of the load
        // that initViews already starts.
        PrefUtils.put(activity, "sp_action_refresh_app", "none");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving for good cancels presenter work and notifies the activity; see cancelTasks.
        cancelTasks();
    }

    @Override
    public void initViews(View parentView) {
        // Must run first, because the coordinator layout it looks up is used on the next line to
        // find the sheet.
        initViews();
        bottomSheet = BottomSheetBehavior.from(coordinatorLayout.findViewById(R.id.action_sheet));
        // The sheet starts hidden and appears only once something is selected, in
        // updateSheetState.
        setSheetState(BottomSheetBehavior.STATE_HIDDEN);

        recyclerView = parentView.findViewById(R.id.app_list_recycler);
        recyclerView.setHasFixedSize(true);

        // The stored span is a string; a value that is not a number makes Integer.valueOf throw.
        // With the default "4" the grid has four columns.
        int requestSpan = Integer.valueOf((String) PrefUtils.get(activity, "sp_app_landscape_icon_size", "4"));
        GridLayoutManager manager = new GridLayoutManager(activity, requestSpan);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AppAdapter(this, activity, recyclerView);
        recyclerView.setAdapter(adapter);

        initSwipeRefresh(parentView);

        setupListeners();

        // Runs last, once the adapter, touch helper and listeners exist, since a refresh fills the
        // adapter through the presenter.
        loadData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission results are ignored; attaching again lets the presenter re-check what it
        // needs.
        presenter.attach();
    }

    @Override
    public void onStart() {
        super.onStart();
        String action = (String) PrefUtils.get(activity, "sp_action_refresh_app", "none");
        // "all" triggers a full reload; any other value other than "none" is only cleared, so for
        // example "one" is reset to "none" without loading.
        if (Objects.equals(action, "all")) {
            loadData();
        }
        if (!Objects.equals(action, "none")) {
            PrefUtils.put(activity, "sp_action_refresh_app", "none");
        }
    }

    @Override
    public void loadData() {
        // While the controller is still in SetupState the intro screen replaces this activity and
        // no data is loaded.
        if (BaseApplication.getController() instanceof SetupState && getActivity() != null) {
            startActivity(new Intent(getActivity(), IntroActivity.class));
            getActivity().finish();
            return;
        }

        // The lock is asked for only when both the preference and AppLockHelper agree; otherwise
        // the refresh runs straight away.
        if (((Boolean) PrefUtils.get(activity,
                "sp_use_application_lock", false))
                && AppLockHelper.isLockEnabled(activity)) {
            PermissionUtils.Callback callback = new PermissionUtils.Callback() {
                @Override
                public void onDone() {
                    startRefresh();
                }

                @Override
                public void onError(CharSequence msg) {
                    // Failing the lock finishes the activity, and a toast is shown only when a
                    // message is passed; the cancel button and the cancel signal both pass null.
                    if (activity != null) {
                        if (msg != null) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                        activity.finish();
                    }
                }
            };

            AppLockHelper.Builder builder = new AppLockHelper.Builder(activity);
            builder.setTitle(R.string.app_name);
            builder.setDescription(R.string.app_lock_description);
            builder.setNegativeButton(android.R.string.cancel, (dialog, which)
                    -> callback.onError(null));
            AppLockHelper lockHelper = builder.build();

            CancellationSignal signal = new CancellationSignal();
            signal.setOnCancelListener(() -> callback.onError(null));

            lockHelper.authenticate(signal, PermissionUtils.createListener(callback));
        } else {
            startRefresh();
        }
    }

    /**
     * While items are selected the presenter's current list is handed back to updateApps instead
     * of running a full start.
     */
    public final void startRefresh() {
        if (adapter.isSelectionMode()) {
            presenter.updateApps(presenter.getAppList());
        } else {
            presenter.start();
        }
        PrefUtils.put(activity, "sp_action_refresh_app", "none");
    }

    @Override
    public void updateSheetState() {
        // Both branches post to the sheet's queue, so the state change runs after the current
        // event and after the feature buttons are updated.
        if (presenter.getSelected().isEmpty()) {
            sheetView.post(() -> setSheetState(BottomSheetBehavior.STATE_HIDDEN));
        } else {
            updateFeatureVisibility();
            sheetView.post(() -> {
                // Only a hidden sheet is expanded, so a sheet collapsed during scrolling or
                // dragging stays collapsed until the scroll goes idle.
                if (getSheetState() == BottomSheetBehavior.STATE_HIDDEN) {
                    setSheetState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }
    }

    @Override
    public void showDialog(String message, DialogInterface.OnClickListener okClick) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.hint);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okClick);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        // Skips showing the dialog on a finishing activity, where showing it could throw a window
        // error.
        if (!getActivity().isFinishing()) dialog.show();
    }

    @Override
    public AppAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Snackbar makeSnackbar(int resId, int duration) {
        return Snackbar.make(coordinatorLayout, resId, duration);
    }

    public final void setupListeners() {
        bindFeatureClicks();

        // The floating button reuses the same id-based dispatch as the sheet's feature buttons.
        activity.findViewById(R.id.main_fab)
                .setOnClickListener(view -> presenter.onButtonClick(view.getId()));

        adapter.setOnItemClickListener(new AppClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo item, int pos) {
                List<AppInfo> selectedItems = presenter.getSelected();
                // With nothing selected a tap launches the app; once selection mode is on, a tap
                // flips that item, selecting it if it is not in the list and deselecting it if it
                // is.
                if (selectedItems.isEmpty()) {
                    presenter.launchApp(item);
                } else {
                    presenter.selectApp(pos, item,
                            !selectedItems.contains(item), true);
                    updateSheetState();
                }
            }

            @Override
            public void onItemLongClick(AppInfo item, int pos) {
                // Marks the start of a drag selection, so moving the finger afterwards extends the
                // range through onRangeSelected.
                touchHelper.startSelectionAt(pos);
                presenter.selectApp(pos, item, true, true);
                updateSheetState();
            }

            @Override
            public void onRetry() {
                loadData();
            }
        });

        // collapse the sheet while scrolling, expand it again when idle
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        setSheetState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    if (getSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                        setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        });

        touchHelper = new BatchTouchHelper();
        touchHelper.setBatchListener(new BatchTouchHelper.Listener() {
            @Override
            public void onBatchStart() {
                setSheetState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onRangeSelected(int start, int end, boolean selected) {
                // Both ends are inclusive: start 3 and end 7 update five apps, matching the range
                // count end - start + 1 given to the adapter.
                for (int i = start; i <= end; i++) {
                    presenter.setSelected(
                            presenter.getAppList().get(i), selected);
                }
                adapter.notifyItemRangeChanged(start, end - start + 1);
                updateSheetState();

                // Collapses after updateSheetState, which only expands a hidden sheet, so a drag
                // leaves the sheet collapsed.
                setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        recyclerView.addOnItemTouchListener(touchHelper);
    }

    public final void bindFeatureClicks() {
        // Runs from both initViews and setupListeners; setting a click listener replaces the
        // earlier one, so the second call does not stack listeners.
        if (getActivity() == null || getActivity().isFinishing()) return;
        LinearLayout bar = getActivity().findViewById(R.id.action_sheet_bar);

        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // Only SheetFeatureView children are wired, and children whose id is 0 are skipped.
            if (item instanceof SheetFeatureView && item.getId() != 0) {
                item.setOnClickListener(itemView ->
                        presenter.onButtonClick(itemView.getId()));
            }
        }

    }

    public final void updateFeatureVisibility() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_launch))
                .setVisibility(presenter.getSelected().size() == 1);
        ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_share))
                .setVisibility(presenter.getSelected().size() == 1);

        // With one app selected, disable is offered for an enabled app and enable for a disabled
        // one. Otherwise both are shown when the app list has more than one entry, and left as
        // they were if not.
        if (presenter.getSelected().size() == 1) {
            boolean enable = presenter.getSelected().get(0).enable();

            ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_disable))
                    .setVisibility(enable);
            ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_enable))
                    .setVisibility(!enable);
        } else if (presenter.getAppList().size() > 1) {
            ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_disable))
                    .setVisibility(true);
            ((SheetFeatureView) getActivity().findViewById(R.id.sheet_feature_enable))
                    .setVisibility(true);
        }
    }

    public void refreshSelected(List<AppInfo> list) {
        presenter.updateApps(list);
    }

    @Override
    public Context getContext() {
        // Hands out the application context rather than the fragment's own context.
        return activity.getApplicationContext();
    }

    @Override
    public void showMessageDialog(int messageRes, DialogInterface.OnClickListener okClick) {
        if (getActivity() == null) return;
        String message = getString(messageRes);
        showDialog(message, okClick);
    }

    public final void initViews() {
        coordinatorLayout = activity.findViewById(R.id.main_coordinator_layout);
        appMenuAnchor = activity.findViewById(R.id.sheet_feature_add);
        shortcutMenuAnchor = activity.findViewById(R.id.sheet_feature_share);
        sheetView = activity.findViewById(R.id.action_sheet);

        bindFeatureClicks();
    }

    @Override
    public void showShortcuts(List<AppInfo> apps, List<AppShortcut> shortcuts) {
        // An empty shortcut list or app list ends here with a toast, so the code below can read
        // the first app safely.
        if (shortcuts.isEmpty() || apps.size() == 0) {
            Toast.makeText(activity, R.string.error_shortcut, Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity.isFinishing()) return;

        // One app gets a popup to pick a single shortcut; several apps get every shortcut added at
        // once with no prompt.
        if (apps.size() == 1) {
            PopupMenu popupMenu = new PopupMenu(activity, appMenuAnchor);

            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < shortcuts.size(); i++) {
                // Each menu item's id is its index in shortcuts; the click handler maps the id
                // back and checks its bounds.
                menu.add(Menu.NONE, i, Menu.NONE, shortcuts.get(i).getLongLabel());
            }

            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() >= 0 && item.getItemId() < shortcuts.size()) {
                    presenter.addShortcut(shortcuts.get(item.getItemId()));
                    presenter.setSelected(apps.get(0), false);
                    refreshApp(apps.get(0));
                    updateSheetState();
                }
                return true;
            });
        } else {
            for (AppInfo app : apps) {
                presenter.setSelected(app, false);
                refreshApp(app);
            }

            for (AppShortcut shortcut : shortcuts) {
                presenter.addShortcut(shortcut);
            }
            updateSheetState();
        }
    }

    @Override
    public void removeApp(AppInfo app) {
        int index = presenter.getAppList().indexOf(app);
        if (index >= 0) {
            // The app is deselected before it is removed so the adapter's selection does not keep
            // an app that is no longer in the list.
            if (adapter.isSelectionMode()) {
                adapter.deselectItem(app);
            }
            presenter.getAppList().remove(index);
            adapter.notifyItemRemoved(index);
        }

        // Runs even when the app was not found, so an already-empty list still shows the empty
        // state.
        if (presenter.getAppList().isEmpty()) {
            adapter.showLoadFailed(R.drawable.ic_notification_empty, getResources()
                    .getString(R.string.apps_empty_title), "");
        }
    }

    @Override
    public void refreshApp(AppInfo app) {
        // The lookup uses the list's equality check, so an updated AppInfo that is equal to the
        // stored one replaces it at the same index.
        int index = presenter.getAppList().indexOf(app);
        if (index >= 0) {
            presenter.replaceAppAt(index, app);
        }
    }

    @Override
    public void showShortcutPopup(AppInfo app, List<AppShortcut> shortcuts) {
        if (shortcuts.isEmpty()) {
            Toast.makeText(activity, R.string.error_no_shortcut, Toast.LENGTH_SHORT).show();
            return;
        }

        PopupMenu popupMenu = new PopupMenu(activity, shortcutMenuAnchor);

        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < shortcuts.size(); i++) {
            menu.add(Menu.NONE, i, Menu.NONE, shortcuts.get(i).getLongLabel());
        }

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() >= 0 && item.getItemId() < shortcuts.size()) {
                AppShortcut shortcut = shortcuts.get(item.getItemId());
                // Launches the first entry of the shortcut's intent list; with no intents nothing
                // starts, but the app is still deselected.
                if (shortcut.getIntent() != null) {
                    startActivity(shortcut.getIntent().get(0));
                }
                presenter.setSelected(app, false);
                refreshApp(app);
                updateSheetState();
            }
            return true;
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }


    public SearchView.OnQueryTextListener getSearchListener() {
        return presenter.getSearchListener();
    }


    /**
     * Calls resetState on the activity even when there is no presenter.
     */
    public void cancelTasks() {
        if (presenter != null) {
            presenter.cancelTasks();
        }
        activity.resetState();
    }


    public boolean isSelected(AppInfo app) {
        return presenter.isSelected(app);
    }


    public int getSheetState() {
        return bottomSheet.getState();
    }

    public void setSheetState(int state) {
        bottomSheet.setState(state);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled here: a successful result stores its intent as the
        // ShizukuClient token, and other codes go to the superclass.
        if (requestCode == 55608) {
            if (resultCode == Activity.RESULT_OK) {
                ShizukuClient.setToken(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void setPresenter(AppListPresenter presenter) {
        // A null presenter is ignored, so an existing presenter is never cleared through this
        // call.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }
}
