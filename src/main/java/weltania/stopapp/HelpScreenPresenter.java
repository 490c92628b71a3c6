/*
 * loadArticles pairs two resource arrays by index and pushes each pair to the view, then the
 * contact rows. getEmailBody builds the text appended to a feedback mail. detachView clears both
 * references, so both other methods need the presenter attached.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;
import android.os.Build;

import weltania.stopapp.activity.HelpActivity;
import weltania.stopapp.bean.HelpArticle;

/**
 * Shows the help articles of the resources (titles and contents in step) in the help list's
 * "articles" group. Registers itself with the view.
 */
public class HelpScreenPresenter implements HelpContract.HelpPresenter {

    public static final String GROUP_ARTICLES = "articles";

    private HelpActivity activity;
    private HelpContract.HelpView view;

    public HelpScreenPresenter(HelpActivity activity, HelpContract.HelpView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadArticles() {
        String[] titles = activity.getResources().getStringArray(R.array.help_article_titles);
        String[] contents = activity.getResources().getStringArray(R.array.help_article_contents);
        // Precondition: the contents array has at least as many entries as titles, since titles[i]
        // and contents[i] form one article.
        for (int i = 0; i < titles.length; i++) {
            view.showArticle(GROUP_ARTICLES, new HelpArticle(titles[i], contents[i]));
        }
        view.bindContactRows();
    }

    @Override
    public String getEmailBody() {
        String version;
        try {
            // Flags 0: only the version name is needed.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the mail still goes out with "?" as the version.
            version = "?";
        }
        // Starts with two blank lines and a dashed separator, so the user writes above a block
        // such as "<app name> <version>", then manufacturer, model, Android release and API level.
        return "\n\n---\n" + activity.getString(R.string.app_name) + " " + version + "\n"
                + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public void detachView() {
        activity = null;
        view = null;
    }
}
