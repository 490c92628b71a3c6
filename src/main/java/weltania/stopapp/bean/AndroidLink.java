/*
 * An immutable record of a linked app's name, description and package name, fixed in the
 * constructor and read through getters.
 */
package weltania.stopapp.bean;

/**
 * An app the about screen links to: its name, what it does for this app, and its package.
 */
public class AndroidLink {

    private final String appName;
    private final String desc;
    private final String packageName;

    public AndroidLink(String appName, String desc, String packageName) {
        this.appName = appName;
        this.desc = desc;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDesc() {
        return desc;
    }

    public String getPackageName() {
        return packageName;
    }
}
