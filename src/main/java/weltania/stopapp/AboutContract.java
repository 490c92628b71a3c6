/*
 * Splits the about screen into a view, which renders list sections and starts intents, and a
 * presenter, which decides their order and where the links go.
 */
package weltania.stopapp;

import android.content.Intent;

import java.util.List;

import weltania.stopapp.bean.AndroidLink;

/** The about screen and its presenter. */
public interface AboutContract {

    interface View {
        /**
         * Typed as Object, so the view has to cast it before calling any presenter method.
         */
        void setPresenter(Object presenter);

        /** A null link adds the section's header. */
        void addAndroidLink(AndroidLink link);

        void addOpenSourceItems(List<Object> items);

        void addDeveloperItems(List<Object> items);

        void addAboutItems(List<Object> items);

        void addTestItems(List<Object> items);

        void startActivitySafely(Intent intent);
    }

    interface Presenter {
        /** Adds the screen's sections to the list, then the Android links. */
        void loadItems(List<Object> items);

        void release();

        /** Opens the app, or its store page when it is not installed. */
        void openApp(String packageName);

        String getTestText();
    }
}
