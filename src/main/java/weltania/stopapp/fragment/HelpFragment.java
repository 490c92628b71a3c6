/*
 * Fills a help screen, built on a preference-based help library, with articles and contact rows
 * supplied through a presenter. On view creation it builds the presenter, which registers itself
 * through setPresenter, and asks it to load articles. showArticle adds one clickable row per
 * article. Tapping an article opens its content as a link when it carries a known scheme;
 * otherwise the text is shown in a dialog. bindContactRows wires the fixed rows, and the mail row
 * sends feedback with a body the presenter builds.
 */
package weltania.stopapp.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import weltania.stopapp.HelpContract;
import weltania.stopapp.HelpScreenPresenter;
import weltania.stopapp.R;
import weltania.stopapp.activity.HelpActivity;
import weltania.stopapp.bean.HelpArticle;

public class HelpFragment extends moe.shizuku.support.helplib.HelpFragment implements HelpContract.HelpView {

    private HelpContract.HelpPresenter presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the presenter registers itself through setPresenter
        new HelpScreenPresenter((HelpActivity) getActivity(), this);
        // The check covers a presenter that never registered, in which case no articles load.
        if (presenter != null)
            presenter.loadArticles();
    }

    @Override
    public void showToast(String text) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike a plain detach-first order, the presenter is detached only after the superclass
        // has finished its own teardown.
        detachPresenter();
    }

    @Override
    public void showArticle(String groupKey, HelpArticle helpArticle) {
        // content is used either as a link or as plain text; the click handler decides which by
        // its prefix.
        String content = helpArticle.getContent();
        addPreference(groupKey, helpArticle.getTitle(),
                requireContext().getDrawable(R.drawable.helplib_document_24dp),
                preference -> {
                    // Only http, https, the app's own scheme and one other custom scheme are
                    // opened as links. Anything else is shown as text.
                    if (content.startsWith("http://") || content.startsWith("https://") ||
                            content.startsWith("weltania.stopapp://") || content.startsWith("icebox://")) {
                        // NEW_TASK lets the intent start from the preference's context, which need
                        // not be an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(content));
                        try {
                            preference.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            // When no app handles the link, the raw content is shown in the dialog
                            // instead, so the user still sees it.
                            showMessageDialog(content);
                        }
                    } else
                        showMessageDialog(content);

                    // Returning true marks the click as handled.
                    return true;
                });
    }

    @Override
    public void bindContactRows() {
        // 邮件
        getPreferenceScreen().findPreference("mail")
                .setOnPreferenceClickListener(preference -> {
                    sendFeedbackMail();
                    return true;
                });

        // Contact rows are looked up by key, so the screen must contain mail, issue and telegram
        // rows; a missing key makes findPreference return null and the call throws. The issue row
        // is hidden, not removed. The telegram row gets a fixed intent, which the preference
        // framework starts on tap without any listener.
        getPreferenceScreen().findPreference("issue")
                .setVisible(false);

        // Telegram
        getPreferenceScreen().findPreference("telegram")
                .setIntent(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://t.me/example_group")));
    }

    public void showMessageDialog(String message) {
        // Returns without showing anything when the fragment has no activity, since the dialog is
        // built on it.
        if (getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        // Both buttons only close the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    public void sendFeedbackMail() {
        // Without a presenter there is no body to send, so no mail is offered.
        if (presenter == null)
            return;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward mail apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mainactivity_title));
        emailIntent.putExtra(Intent.EXTRA_TEXT, presenter.getEmailBody());

        try {
            startActivity(Intent.createChooser(emailIntent, "Choose an Email Client"));
        } catch (ActivityNotFoundException e) {
            // A missing handler is reported as a toast instead of crashing.
            showToast(getString(R.string.helpactivity_email_client_not_found));
        }
    }

    @Override
    public void setPresenter(HelpContract.HelpPresenter presenter) {
        // As in the list fragment, a null argument is ignored and only detachPresenter clears the
        // field.
        if (presenter != null)
            this.presenter = presenter;
    }

    public void detachPresenter() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

}
