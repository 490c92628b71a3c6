package weltania.stopapp;

import weltania.stopapp.bean.AppInfo;

/**
 * What a freezing run reports, on the main thread: each app that reached its new state, the error
 * that stopped it, and its end (also after an error). Callers implement the parts they need.
 */
public interface BatchToggleCallback {

    default void onStart() {
    }

    default void onAppToggled(AppInfo appInfo) {
    }

    default void onError(ErrorResult result) {
    }

    default void onComplete() {
    }

    default void onCancelled() {
    }
}
