/*
 * Installs an APK from a stream through a new PackageInstaller session, and forwards uninstall
 * requests. Results come back through the given PendingIntents.
 */
package weltania.stopapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageInstallerHelper {

    public final PackageInstaller installer;

    public PackageInstallerHelper(Context context) {
        installer = context.getPackageManager().getPackageInstaller();
    }

    public void installApk(InputStream in, PendingIntent intent) throws IOException {
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = installer.createSession(params);

        PackageInstaller.Session session = installer.openSession(sessionId);
        // Writes under a fixed entry name, starting at offset 0, with a length of -1 because the
        // size is unknown.
        try (OutputStream out = session.openWrite("com.example.stopapp", 0, -1)) {
            // Copies in 64 KiB chunks until read returns -1 at the end of the stream; the stream
            // is not closed here.
            byte[] buf = new byte[65536];
            int rb;
            while ((rb = in.read(buf)) != -1) {
                out.write(buf, 0, rb);
            }
            // fsync makes the staged bytes durable before the stream is closed and the session
            // committed.
            session.fsync(out);
        } catch (IOException e) {
            // a session that can't be written is abandoned with what it staged
            session.abandon();
            throw e;
        }

        // Commit is reached only after a write completes without error; the result is delivered
        // later through the intent sender.
        session.commit(intent.getIntentSender());
    }

    public void uninstall(String packageName, PendingIntent sender) {
        installer.uninstall(packageName, sender.getIntentSender());
    }

}
