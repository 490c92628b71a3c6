/*
 * Ties the help screen to its presenter. The presenter registers itself, fills the view with
 * articles and the contact rows, and lets go of it in detachView.
 */
package weltania.stopapp;

import weltania.stopapp.bean.HelpArticle;

/** The help screen and its presenter. */
public interface HelpContract {

    interface HelpView {
        /**
         * Called by the presenter's own constructor.
         */
        void setPresenter(HelpPresenter presenter);

        void showToast(String text);

        /** Adds the article to the group of the help list that has the key. */
        void showArticle(String groupKey, HelpArticle article);

        /** Wires the contact rows (mail, issue, Telegram). */
        void bindContactRows();
    }

    interface HelpPresenter {
        /** Shows every article in its group, then wires the contact rows. */
        void loadArticles();

        /** The body of a feedback mail: the app's and the device's versions. */
        String getEmailBody();

        /**
         * After this the presenter holds no activity or view, so no other method of it should be
         * called.
         */
        void detachView();
    }
}
