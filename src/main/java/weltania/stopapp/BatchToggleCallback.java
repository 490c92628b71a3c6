/*
 * Every method has an empty default, so an implementation overrides only the events it uses;
 * onStart and onCancelled are there as well.
 */
package weltania.stopapp;

import weltania.stopapp.bean.AppInfo;

/**
 * What a freezing run reports, on the main thread: each app that reached its new state, then
 * either the error that stopped it or its successful end. Callers implement the parts they need.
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
