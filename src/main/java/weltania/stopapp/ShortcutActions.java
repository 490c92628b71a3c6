package weltania.stopapp;

import weltania.stopapp.bean.AppShortcut;

/**
 * Callbacks for shortcut actions; only selection receives the shortcut itself.
 */
public interface ShortcutActions extends Startable  {
    void onShortcutSelected(AppShortcut shortcut);

    void onRemoveFromHome();

    void onShowShortcuts();

    void loadHomeState();

    void onAddToHome();

    void onFreeze();

    void onLaunch();

    void onUnfreeze();
}
