/*
 * Shell mode's background work: after confirming root access, each chosen app gets one pm command,
 * and success is judged only by reading the app's state back.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;


/**
 * The task of {@link ShellMode}: runs {@code pm disable-user --user N pkg} or
 * {@code pm enable --user N pkg} for each app in the privileged shell, then reads the state back
 * from the package service.
 */
public class ShellTask extends BackgroundTask {

    @Override
    public void doInBackground() {
        // Without root access nothing runs; NOT_GRANT_PERMISSION is the reason
        // ShellMode.handleError turns into a snackbar.
        if (!RootShell.DEFAULT.hasRootAccess()) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setReason(FailReason.NOT_GRANT_PERMISSION);
            setError(errorResult);
            return;
        }

        changeEachApp(appInfo -> {
            String packageName = appInfo.getAppPackageName();
            RootShell.DEFAULT.run(new String[]{buildCommand(packageName, isDisableMode(), getUserId())});
            // Example: in disable mode a read-back state of DISABLED_USER gives true == true, a
            // success; in enable mode the same state gives true == false, a failure. The command's
            // own output and exit code are ignored.
            return (getPackageService().getApplicationEnabledSetting(packageName, getUserId())
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) == isDisableMode();
        });
    }

    public static String buildCommand(String packageName, boolean disable, int userId) {
        // Example: buildCommand("a.b", true, 0) gives "pm disable-user --user 0 a.b".
        return (disable ? "pm disable-user" : "pm enable") + " --user " + userId + " " + packageName;
    }
}
