/*
 * Builds the two per-package action strings, so the daemons of different apps never share an
 * action; e.g. "com.example" gives "com.example.intent.action.MAXWELL_BINDER".
 */
package weltania.stopapp;

/**
 * Broadcast actions of the Maxwell daemon, each limited to the app's own package.
 */
public class ActionNames {

    /** The sticky broadcast that holds the daemon's binder (extra "extra_binder"). */
    public static String forPackage(String packageName) {
        return packageName + ".intent.action.MAXWELL_BINDER";
    }

    /** The plain broadcast that tells the app a daemon has (re)started. */
    public static String buildAction(String packageName) {
        return packageName + ".intent.action.MAXWELL_DAEMON_STARTED";
    }
}
