/*
 * Opens HelpActivity with the intent from HelpIntents and checks its HelpFragment. The articles
 * group has one row per title in the resources, and the issue row is hidden. The mail row opens a
 * chooser around a mail intent, and each article either shows its content in a dialog or opens it
 * as a link. start finds the fragment in help_container after setup.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import weltania.stopapp.HelpIntents;
import weltania.stopapp.R;
import weltania.stopapp.fragment.HelpFragment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    private HelpFragment start() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, HelpIntents.createIntent()).setup().get();
        Fragment fragment = help.getSupportFragmentManager().findFragmentById(R.id.help_container);
        return (HelpFragment) fragment;
    }

    @Test
    public void listsItsArticlesAndContactRows() {
        HelpFragment fragment = start();

        PreferenceGroup articles = fragment.findPreference("articles");
        String[] titles = app.getResources().getStringArray(R.array.help_article_titles);
        // One row per entry of help_article_titles, in the same order.
        assertEquals(titles.length, articles.getPreferenceCount());
        assertEquals(titles[0], articles.getPreference(0).getTitle().toString());
        assertFalse(fragment.findPreference("issue").isVisible());

        fragment.findPreference("mail").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT; its body must hold the app name
        // followed by a version line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(app.getString(R.string.app_name) + " 1.9.9.9\n"));
    }

    @Test
    public void anArticleShowsItsTextOrOpensItsLink() {
        PreferenceGroup articles = start().findPreference("articles");
        String[] contents = app.getResources().getStringArray(R.array.help_article_contents);

        articles.getPreference(0).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // alert dialog is read.
        ShadowLooper.idleMainLooper();
        assertEquals(contents[0], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The third article's content is a link: its click starts a VIEW intent whose data is that
        // content, instead of a dialog.
        Preference link = articles.getPreference(2);
        link.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(contents[2], view.getDataString());
    }
}
