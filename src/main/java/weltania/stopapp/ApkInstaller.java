/*
 * Hands one APK stream to PackageInstallerHelper on a new thread and reports back through a
 * one-method callback.
 */
package weltania.stopapp;

import android.app.PendingIntent;

import java.io.InputStream;

/**
 * Installs an APK through the platform's package installer away from the main thread. The
 * install's outcome comes to the PendingIntent; the callback only learns whether the APK could be
 * handed over.
 */
public class ApkInstaller {

    public interface Callback {
        void onResult(boolean success, Throwable error);
    }

    /**
     * Writes the APK from in into a new session of helper and commits it; closes in afterwards.
     */
    public static void install(PackageInstallerHelper helper, InputStream in,
                               PendingIntent statusReceiver, Callback callback) {
        new Thread(() -> {
            // The stream is closed when the block ends, whether the hand-over succeeded or failed.
            try (InputStream apk = in) {
                helper.installApk(apk, statusReceiver);
                // Both results arrive on the worker thread, so a callback that touches views must
                // switch to the main thread itself.
                callback.onResult(true, null);
            } catch (Exception e) {
                callback.onResult(false, e);
            }
        }).start();
    }
}
