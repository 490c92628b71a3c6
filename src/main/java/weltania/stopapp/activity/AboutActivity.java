package weltania.stopapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.drakeet.support.about.AbsAboutActivity;

import weltania.stopapp.AboutContract;
import weltania.stopapp.AboutPresenter;
import weltania.stopapp.AppUtils;
import weltania.stopapp.DeveloperItem;
import weltania.stopapp.R;
import weltania.stopapp.SectionHeaderItem;
import weltania.stopapp.SummaryItem;
import weltania.stopapp.bean.AboutTextItem;
import weltania.stopapp.bean.AndroidLink;
import weltania.stopapp.widget.AboutTextItemBinder;

public class AboutActivity extends AbsAboutActivity implements AboutContract.View {
    private AboutContract.Presenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((AboutContract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The new instance isn't kept here; the presenter field is filled only through
        // setPresenter and attachPresenter.
        new AboutPresenter(AboutActivity.this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateHeader(ImageView header, TextView slogan, TextView version) {
        header.setImageResource(R.mipmap.ic_launcher_round);
        slogan.setText(R.string.app_name);
        version.setText("1.9.9.9");
    }

    @Override
    public void onItemsCreated(List<Object> items) {
        // Registered before any items load, so AboutTextItem rows have a binder when the adapter
        // meets them.
        getAdapter().register(AboutTextItem.class, new AboutTextItemBinder());
        // A presenter must already be attached; with a null field this call throws
        // NullPointerException.
        presenter.loadItems(items);
    }

    public void attachPresenter(AboutContract.Presenter presenter) {
        // A null argument is ignored and the current presenter stays in place.
        if (presenter == null) return;
        this.presenter = presenter;
    }

    public void releasePresenter() {
        // Repeat calls do nothing once the presenter has been released and cleared.
        if (presenter == null) return;
        presenter.release();
        presenter = null;
    }

    @Override
    public void addAndroidLink(AndroidLink link) {
        // A null link adds the Android links section header, not a row.
        if (link == null) {
            getItems().add(new SectionHeaderItem(getString(R.string.aboutactivity_android_links)));
        } else {
            getItems().add(new AboutTextItem(link.getAppName(), link.getDesc(), v -> onAndroidLinkClick(link, v)));
        }

        getAdapter().notifyItemInserted(getAdapter().getItemCount() - 1);
    }

    private void onAndroidLinkClick(AndroidLink link, View view) {
        presenter.openApp(link.getPackageName());
    }

    @Override
    public void addOpenSourceItems(List<Object> items) {
        items.add(new SectionHeaderItem(getString(R.string.aboutactivity_open_source_title)));
        items.add(new AboutTextItem(getString(R.string.aboutactivity_open_source_title), getString(R.string.aboutactivity_open_source_summary), this::openSourceProject));
    }

    private void openSourceProject(View view) {
        AppUtils.openUrl(this, "https://blog.example/archives/214/");
    }

    @Override
    public void addDeveloperItems(List<Object> items) {
        items.add(new SectionHeaderItem(getString(R.string.aboutactivity_developer)));
        items.add(new DeveloperItem(R.drawable.weltania, getString(R.string.aboutactivity_developer_name), getString(R.string.aboutactivity_developer_summary), "https://developer.example/"));
        items.add(new AboutTextItem(getString(R.string.aboutactivity_developer_more_app), getString(R.string.aboutactivity_developer_more_app_summary), this::openDeveloperStore));
    }

    private void openDeveloperStore(View view) {
        AppUtils.openUrl(this, "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
    }

    @Override
    public void addAboutItems(List<Object> items) {
        items.add(new SectionHeaderItem(getString(R.string.aboutactivity_about_title)));
        items.add(new SummaryItem(getString(R.string.aboutactivity_about_summary)));
        items.add(new AboutTextItem(getString(R.string.aboutactivity_app_help), getString(R.string.aboutactivity_app_help_summary), this::openHelp));
    }

    private void openHelp(View view) {
        startActivitySafely(new Intent(AboutActivity.this, HelpActivity.class));
    }

    @Override
    public void addTestItems(List<Object> items) {
        items.add(new SectionHeaderItem(getString(R.string.aboutactivity_test_title)));
        // The text is read while the list is built, so the presenter must be attached before this
        // runs.
        items.add(new SummaryItem(presenter.getTestText()));
    }

    @Override
    public void startActivitySafely(Intent intent) {
        // Any failure to start, such as no activity matching the intent, is swallowed and the tap
        // does nothing.
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

}
