/*
 * Daemon instance handed to MaxwellService; both its command and its log go through the shared
 * ShellRunner.
 */
package weltania.stopapp;

/**
 * The Maxwell daemon process's own state and shell, behind MaxwellService.
 */
public class Daemon {

    /** Uid of the app the daemon serves; MaxwellService answers no other caller. */
    public static int appUid;

    /** The daemon's lines in the main log buffer. */
    public String getLog() {
        // -d dumps the buffer and exits, and -s keeps only lines with TAG; the result's output
        // text is returned.
        return exec("logcat -d -b main -s " + DaemonUtils.TAG).getOutput();
    }

    /** Runs a command line as the daemon's user (shell or root). */
    public ShellResult exec(String command) {
        return ShellRunner.instance.run(command);
    }
}
