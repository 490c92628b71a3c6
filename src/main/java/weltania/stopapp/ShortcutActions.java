package weltania.stopapp;

import weltania.stopapp.bean.AppShortcut;

/**
 * Callbacks for shortcut actions; only selection receives the shortcut itself.
 */
public interface ShortcutActions extends Startable  {
    void onShortcutSelected(AppShortcut shortcut);

    void onShortcutEdit();

    void onShortcutDelete();

    void onShortcutPin();

    void onShortcutShare();

    void onShortcutOpen();

    void onShortcutToggle();

    void onShortcutReset();
}
