/*
 * An immutable holder for one launcher shortcut: its id, its long label, the intents it starts and
 * the platform ShortcutInfo it was built from.
 */
package weltania.stopapp.bean;

import android.content.Intent;
import android.content.pm.ShortcutInfo;

import java.util.List;

/**
 * A launcher shortcut: one of an app's own shortcuts, or one that opens the app itself.
 */
public class AppShortcut {

    public final String id;
    public final CharSequence longLabel;
    /**
     * This is the list passed to the constructor, and getIntent returns that same list.
     */
    public final List<Intent> intent;
    public final ShortcutInfo info;

    public AppShortcut(String id, CharSequence longLabel, List<Intent> intent, ShortcutInfo info) {
        this.id = id;
        this.longLabel = longLabel;
        this.intent = intent;
        this.info = info;
    }

    public CharSequence getLongLabel() {
        return longLabel;
    }

    public List<Intent> getIntent() {
        return intent;
    }
}
