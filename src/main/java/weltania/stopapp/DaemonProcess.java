/*
 * Pairs a package with its daemon's process name; of builds that name as the package plus
 * ":maxwell", for example weltania.stopapp:maxwell.
 */
package weltania.stopapp;

/**
 * The Maxwell daemon's process of an app, known by the name app_process gives it
 * ({@code --nice-name}).
 */
public class DaemonProcess {

    public final String packageName;
    public final String niceName;

    public DaemonProcess(String packageName, String niceName) {
        this.packageName = packageName;
        this.niceName = niceName;
    }

    public static DaemonProcess of(String packageName) {
        return new DaemonProcess(packageName, packageName + ":maxwell");
    }
}
