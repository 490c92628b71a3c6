/*
 * Enables or disables each listed app for one user through a remote IDisable binder, and shows
 * each app's new state. onPreExecute first reuses a binder published earlier as a sticky
 * broadcast. If there is none, it starts a root daemon, keeps the permission strings that call
 * returns, and binds a ServiceConnector whose callback stores and republishes the binder.
 * doInBackground then grants those permissions through a root shell, waits up to three seconds for
 * the binder, and applies the target state to each app, checking the result through the package
 * service. release must follow so the binding is dropped.
 */
package weltania.stopapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.weltania.stopapp.app_process.FastDisable;
import com.weltania.stopapp.app_process.IDisable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class DisableTask extends BackgroundTask {

    /**
     * Only set when no published binder was found, and unbound and cleared in release.
     */
    public ServiceConnector<IDisable> connection;
    /**
     * Null when a published binder was reused, which makes checkPermissions return false without
     * setting an error.
     */
    public List<String> permissions;

    /**
     * Volatile because onConnected writes it on another thread while waitForService polls it on
     * the background thread.
     */
    public volatile IDisable service;

    @Override
    public void onPreExecute() {
        // A live binder from an earlier run skips both the daemon start and the bind.
        service = fetchService();
        if (service == null) {
            // 如有必要再走常规流程
            permissions = FastDisable.startRootDaemon(BaseApplication.getContext());
            connection = new ServiceConnector<IDisable>(BaseApplication.getContext(), FastDisable.CODE) {
                @Override
                public void onConnected(IDisable service) {
                    // The binder is stored first so the polling loop sees it, then published so
                    // later tasks can find it through fetchService.
                    DisableTask.this.service = service;
                    new BinderBroadcaster().publishBinder(DisableTask.this.service);
                }

                @Override
                public void onDisconnected(IDisable service) {
                    Log.d("appdev.stopapp", "disconnect");
                }
            };
            connection.bind(BaseApplication.getContext());
        }
    }

    @Override
    public void doInBackground() {
        // checkPermissions runs before hasError, so a NOT_GRANT_PERMISSION error it sets is kept
        // and not replaced by UNKNOWN_REASON.
        if (service == null && !checkPermissions() && !hasError()) {
            // 无法连接服务时报告未知错误
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.UNKNOWN_REASON);
            setError(errorResult);
        }

        // Waiting runs even after a permission failure, but any error then stops the loop.
        if (waitForService() && !hasError()) {
            for (AppInfo appInfo : getApps()) {
                if (isCancelled()) {
                    return;
                }

                // Example: in disable mode an app with enable() false gives false == false, so it
                // is only reported and not touched.
                if (appInfo.enable() == !isDisableMode()) {
                    // 已处于目标状态，不做操作
                    publishProgress(appInfo);
                    continue;
                }

                String packageName = appInfo.getAppPackageName();
                if (shouldSkip(appInfo)) {
                    // 跳过处理指定的包名
                    continue;
                }

                try {
                    // Disabling uses DISABLED_USER, not DISABLED. A failing call skips the app
                    // without reporting progress.
                    service.setApplicationEnabledSetting(packageName,
                            isDisableMode() ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0,
                            getUserId());
                } catch (Exception e) {
                    continue;
                }

                try {
                    // The state is read back, not assumed. In enable mode any state other than
                    // DISABLED_USER counts as done. onAppProcessed runs whether or not the check
                    // matched.
                    if ((getPackageService().getApplicationEnabledSetting(packageName, getUserId())
                            == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isDisableMode()) {
                        appInfo.setEnable(!isDisableMode());
                        // 更新item的状态
                        publishProgress(appInfo);
                    }

                    onAppProcessed(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls the field in a loop with no sleep until it is set or the 3000 ms timer flips the flag.
     * The timer is cancelled on both exits so its thread ends.
     */
    public final boolean waitForService() {
        final AtomicBoolean timedOut = new AtomicBoolean(false);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut.set(true);
            }
        }, 3 * 1000);
        do {
            if (service != null) {
                timer.cancel();
                return true;
            }
        } while (!timedOut.get());
        timer.cancel();
        return false;
    }

    @Override
    public void release() {
        if (connection != null) {
            // Clearing the field afterwards keeps a second release from unbinding again.
            connection.unbind();
        }
        connection = null;
        permissions = null;
    }

    public final boolean checkPermissions() {
        if (permissions == null) {
            return false;
        }

        // Missing root access is reported as NOT_GRANT_PERMISSION, unlike the null case above.
        if (!RootShell.DEFAULT.hasRootAccess()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            setError(errorResult);
            return false;
        }

        // All permission strings go to one shell run, and only that run's overall success is
        // returned.
        return RootShell.DEFAULT.run(permissions.toArray(new String[0])).isSuccess();
    }

    public static IDisable fetchService() {
        return new BinderBroadcaster().fetchBinder();
    }

    /**
     * Hands the binder between runs through a sticky broadcast. The three keys must match on the
     * publishing and fetching sides.
     */
    public static class BinderBroadcaster {

        public String bundleKey = "BROADCAST_BUNDLE";
        public String binderKey = "BROADCAST_BINDER";

        public String actionKey = "APPDEV_BROADCAST_BINDER_RECEIVER_ACTION";

        public BinderBroadcaster() {
        }

        public final IDisable fetchBinder() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(actionKey);
            // A null receiver only returns the current sticky intent and registers nothing.
            Intent intent = BaseApplication.getContext().registerReceiver(null, filter);
            if (intent == null) {
                return null;
            }

            if (intent.getBundleExtra(bundleKey) != null) {
                IBinder binder = intent.getBundleExtra(bundleKey).getBinder(binderKey);
                if (binder != null && binder.pingBinder() && binder.isBinderAlive()) {
                    return IDisable.Stub.asInterface(binder);
                } else {
                    // A dead binder's sticky intent is removed so later fetches don't keep finding
                    // it.
                    removeBinderSticky(intent);
                    return null;
                }
            } else {
                return null;
            }
        }

        public void removeBinderSticky(Intent intent) {
            BaseApplication.getContext().removeStickyBroadcast(intent);
        }

        public void publishBinder(IDisable binder) {
            // A binder that fails its ping is never published.
            if (!binder.asBinder().pingBinder()) {
                return;
            }

            Intent intent = new Intent();
            intent.setPackage("appdev.stopapp");
            intent.setAction(actionKey);
            Bundle bundle = new Bundle();
            bundle.putBinder(binderKey, binder.asBinder());
            intent.putExtra(bundleKey, bundle);
            BaseApplication.getContext().sendStickyBroadcast(intent);
        }
    }
}
