/*
 * Checks the About screen's item list: the section titles in order, that the adapter shows every
 * item, that the help row starts HelpActivity, and that adding an Android link notifies the
 * adapter at the right position. Items come from getItems and are told apart by type: Category for
 * section headers, AboutTextItem for text rows.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.support.about.Category;
import weltania.stopapp.R;
import weltania.stopapp.bean.AboutTextItem;
import weltania.stopapp.bean.AndroidLink;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsItsSectionsAndItsHelpRowOpensHelp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        List<String> sections = new ArrayList<>();
        AboutTextItem help = null;
        // Walks the items once, collecting each Category title in order and keeping the text row
        // whose name is the help string; if no row matches, help stays null and the click below
        // throws.
        for (Object item : about.getItems()) {
            if (item instanceof Category) sections.add(((Category) item).title);
            if (item instanceof AboutTextItem && ((AboutTextItem) item).name.equals(app.getString(R.string.aboutactivity_app_help))) {
                help = (AboutTextItem) item;
            }
        }
        assertEquals(Arrays.asList(app.getString(R.string.aboutactivity_about_title),
                app.getString(R.string.aboutactivity_developer), app.getString(R.string.aboutactivity_open_source_title),
                app.getString(R.string.aboutactivity_test_title), app.getString(R.string.aboutactivity_android_links)), sections);
        // Fails if the item list and the adapter disagree, as they would if an item were added
        // without the adapter seeing it.
        assertEquals(about.getItems().size(), about.getAdapter().getItemCount());

        // The view argument is passed as null; the test only needs the listener to start
        // HelpActivity.
        help.listener.onClick(null);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddedLinkIsAnnouncedAtItsOwnRow() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<Integer> inserted = new ArrayList<>();
        // Records only the start positions of insert notifications, so a full data-set change
        // instead of an insert leaves the list empty and fails the assertion.
        about.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        about.addAndroidLink(new AndroidLink("Notes", "Takes notes", "com.example.notes"));
        // Expects a single insert at the last index: with 20 items after the add, the recorded
        // list must be exactly [19].
        assertEquals(Arrays.asList(about.getItems().size() - 1), inserted);
    }
}
