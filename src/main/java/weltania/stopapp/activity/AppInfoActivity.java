/*
 * Shows a bottom sheet of actions for the one package named by an ACTION_SHOW_APP_INFO intent.
 * initView checks the intent, loads an AppInfo for the package, starts the presenter and expands
 * the sheet. Clicks on the fab and the list rows are routed to the presenter, which reports back
 * through the AppInfoView methods. Collapsing the sheet is how the screen closes: closeSheet, the
 * close row and the back key all collapse it, and the callback installed in setupViews then
 * finishes the activity.
 */
package weltania.stopapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import weltania.stopapp.AppInfoUpdater;
import weltania.stopapp.AppInfoView;
import weltania.stopapp.AppInfoPresenter;
import weltania.stopapp.IconLoaderBuilder;
import weltania.stopapp.PackageFlags;
import weltania.stopapp.R;
import weltania.stopapp.ShortcutActions;
import weltania.stopapp.base.BaseActivity;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

public class AppInfoActivity extends BaseActivity
        implements AppInfoView, View.OnClickListener {

    /**
     * Assigned only through accept and cleared in releasePresenter. It must be set before initView
     * calls start and before any click arrives.
     */
    public ShortcutActions presenter;

    public FloatingActionButton fab;
    public BottomSheetBehavior bottomSheet;

    /**
     * Null until loadAppInfo succeeds, and it stays null when the package cannot be found.
     */
    public AppInfo appInfo = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appinfo;
    }

    public final void setupViews() {
        fab.setOnClickListener(this);

        // BottomSheet 状态变化监听
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any collapse, whether from closeSheet or from a user drag, ends the activity.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) finish();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // 列表点击回调的绑定
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.appinfo_layout);
        // Every child row of the list shares this activity as its click listener, and onClick
        // tells the rows apart by view id.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snack_bar);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String action = intent.getAction();
        String appPackage = intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME);
        // Only the show-app-info action with a package extra is served; anything else closes at
        // once.
        if (action == null || !action.equals(Intent.ACTION_SHOW_APP_INFO) || appPackage == null) {
            finish();
            return;
        }

        // 初始化 BottomSheet
        View view = coordinatorLayout.findViewById(R.id.app_info_bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(view);

        // This class keeps no reference from the constructor call; the presenter field is set only
        // through accept.
        new AppInfoPresenter(this, this);
        loadAppInfo(getApplicationContext(), appPackage);
        // A failed load leaves appInfo null, so the sheet is collapsed.
        if (getCurrentApp() == null) closeSheet();

        presenter.start();
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // setupViews runs last, so the collapse callback that finishes the activity is installed
        // only after the sheet has been expanded.
        setupViews();
    }

    @Override
    public void accept(ShortcutActions presenter) {
        if (presenter != null) this.presenter = presenter;
    }

    public void releasePresenter() {
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
    }

    @Override
    public void setOnHome(boolean onHome) {
        // Exactly one of the freeze and launch rows is hidden, chosen by onHome.
        if (onHome) {
            findViewById(R.id.shortcut_disable).setVisibility(View.GONE);
        } else {
            findViewById(R.id.shortcut_launch).setVisibility(View.GONE);
        }
        if (appInfo.isEnable() == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            // application status is enable, there has no need to show this shortcut
            findViewById(R.id.shortcut_home).setVisibility(View.GONE);
        }
    }

    @Override
    public void showShortcuts(List<AppInfo> apps, final List<AppShortcut> shortcuts) {
        if (shortcuts == null || shortcuts.isEmpty()) {
            Toast.makeText(this, R.string.app_info_no_shortcut_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // With anything other than exactly one app the sheet is collapsed, but the popup is still
        // built and shown.
        if (apps == null || apps.size() != 1) closeSheet();

        View anchorView = findViewById(R.id.shortcut_pin);
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < shortcuts.size(); i++) {
            // Each item's id is its list index, so item 2 maps back to shortcuts.get(2), and the
            // listener checks the range before using it.
            menu.add(0, i, Menu.NONE, shortcuts.get(i).getLongLabel());
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            if (item.getItemId() >= 0 && item.getItemId() < shortcuts.size()) {
                presenter.onShortcutSelected(shortcuts.get(item.getItemId()));
            }

            return true;
        });
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releasePresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back collapses the sheet instead of finishing directly; every other key is reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSheet();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.fab:
                presenter.onUnfreeze();
                break;
            case R.id.shortcut_disable:
                presenter.onFreeze();
                break;
            case R.id.shortcut_launch:
                presenter.onLaunch();
                break;
            case R.id.shortcut_home:
                presenter.onAddToHome();
                break;
            case R.id.shortcut_pin:
                presenter.onShowShortcuts();
                break;
            case R.id.shortcut_settings:
                presenter.onRemoveFromHome();
                break;
            case R.id.shortcut_close:
                closeSheet();
                break;
            default:
                break;
        }
    }

    @Override
    public void closeSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public AppInfo getCurrentApp() {
        return appInfo;
    }

    /**
     * For an unknown package a toast is shown, finish is requested and appInfo keeps its previous
     * value. Otherwise the icon loader is configured and AppInfoUpdater builds the AppInfo.
     */
    public final void loadAppInfo(Context context, String appPackage) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(appPackage, PackageFlags.APP_FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            showToast(R.string.data_not_available);
            finish();
            return;
        }

        IconLoaderBuilder builder = new IconLoaderBuilder();
        builder.setContext(context);
        builder.setPackageManager(packageManager);
        builder.setUseSystemIcon(IconLoaderBuilder.isSystemIconDisabled());
        appInfo = AppInfoUpdater.createAppInfo(packageInfo, packageManager, builder.build());
    }

}
