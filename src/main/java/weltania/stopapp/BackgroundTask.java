/*
 * Subclasses implement doInBackground and can hand an AppChange to changeEachApp. That method
 * walks the apps, applies the change, posts each app that reaches the wanted state and stores its
 * new state. All tasks share one static worker thread, so runs from any instance queue behind each
 * other. Cancellation is a volatile flag that stops the walk between apps and suppresses progress
 * and completion callbacks, with onCancelled sent instead.
 */
package weltania.stopapp;

import android.content.pm.IPackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * One freezing run of a mode: onPreExecute on the main thread, doInBackground on a worker, then
 * the callback's onError, or onComplete when there was none, back on the main thread, and release.
 */
public abstract class BackgroundTask {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public List<AppInfo> apps;
    /**
     * The wanted enabled state is !disableMode, so true wants each app disabled.
     */
    public boolean disableMode;
    public BatchToggleCallback callback;
    /**
     * Null means no error. It is set by doInBackground itself, or here when doInBackground throws
     * a RuntimeException.
     */
    public ErrorResult error;
    public volatile boolean cancelled;

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void release() {
    }

    public final void execute(List<AppInfo> apps, boolean disableMode, BatchToggleCallback callback) {
        this.apps = apps;
        this.disableMode = disableMode;
        this.callback = callback;
        // onStart and onPreExecute run on the caller's thread, before the work is queued.
        callback.onStart();
        onPreExecute();
        EXECUTOR.execute(() -> {
            try {
                // A RuntimeException becomes an UNKNOWN_REASON error; Errors are not caught here.
                doInBackground();
            } catch (RuntimeException e) {
                ErrorResult result = new ErrorResult();
                result.setReason(FailReason.UNKNOWN_REASON);
                setError(result);
            }
            mainHandler.post(() -> {
                // Cancellation wins over any error. release runs in every case, after the
                // callback.
                if (cancelled) {
                    callback.onCancelled();
                } else {
                    if (hasError()) callback.onError(error);
                    else callback.onComplete();
                }
                release();
            });
        });
    }

    public void cancel() {
        // Only sets the flag; the run stops at its next isCancelled check.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasError() {
        return error != null;
    }

    public void setError(ErrorResult error) {
        this.error = error;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public boolean isDisableMode() {
        return disableMode;
    }

    /**
     * One mode's change of one app; true when the app reached the wanted state.
     */
    public interface AppChange {
        boolean apply(AppInfo appInfo) throws Exception;
    }

    /**
     * The modes' run over the apps: it stops when cancelled, reports apps already in the wanted
     * state, skips this app, and reports and stores each app that the change brought there.
     */
    public final void changeEachApp(AppChange change) {
        for (AppInfo appInfo : getApps()) {
            if (isCancelled()) {
                return;
            }
            // For example, with disableMode true and the app already disabled, the app is reported
            // as done and left untouched.
            if (appInfo.enable() == !isDisableMode()) {
                publishProgress(appInfo);
                continue;
            }
            // Checked after the state test, so this app is still reported when it is already in
            // the wanted state.
            if (shouldSkip(appInfo)) {
                continue;
            }
            try {
                if (change.apply(appInfo)) {
                    // The AppInfo changes only when apply returns true; false leaves it as it was.
                    appInfo.setEnable(!isDisableMode());
                    publishProgress(appInfo);
                }
                // Stored whether or not apply succeeded. An exception skips the store and moves on
                // to the next app.
                onAppProcessed(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands an app in its new state to the callback on the main thread.
     */
    public void publishProgress(AppInfo appInfo) {
        mainHandler.post(() -> {
            // Checked again on the main thread, so apps posted before a cancel are dropped.
            if (!cancelled) callback.onAppToggled(appInfo);
        });
    }

    /**
     * This app never freezes itself.
     */
    public boolean shouldSkip(AppInfo appInfo) {
        return BaseApplication.getContext().getPackageName().equals(appInfo.getAppPackageName());
    }

    /**
     * The store keeps each app's state as the task leaves it.
     */
    public void onAppProcessed(AppInfo appInfo) {
        BaseApplication.getAppDatabase().updateEnable(appInfo.getAppPackageName(), appInfo.isEnable());
    }

    public int getUserId() {
        return Process.myUserHandle().hashCode();
    }

    public IPackageManager getPackageService() {
        return IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
    }
}
