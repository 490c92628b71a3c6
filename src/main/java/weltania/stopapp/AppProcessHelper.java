/*
 * Picks the system app_process binary. When a relocation directory is given, it also writes the
 * shell commands that stage a private copy there and remove it afterwards. The methods are static
 * and share no state. Callers run the lines added to preLaunch before starting the process and
 * those added to postExecution after it ends.
 */
package weltania.stopapp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Finds the app_process binary that launches Java code as root, and relocates a copy of it when
 * asked to (librootjava's AppProcess).
 */
public class AppProcessHelper {

    public static final String APP_PROCESS = "/system/bin/app_process";

    /**
     * The device's app_process: app_process64 where there is one, else app_process.
     */
    public static String getAppProcess() {
        String appProcess64 = APP_PROCESS + "64";
        return new File(appProcess64).exists() ? appProcess64 : APP_PROCESS;
    }

    /**
     * Whether the binary at path is a 64-bit ELF file (read from its header; if it can't be read,
     * judged by the name).
     */
    public static boolean is64Bit(String path) {
        // Only the first five bytes are read: the four-byte ELF magic and the class byte after it.
        try (InputStream in = new FileInputStream(path)) {
            byte[] header = new byte[5];
            if (in.read(header) == 5 && header[0] == 0x7F && header[1] == 'E' && header[2] == 'L'
                    && header[3] == 'F') {
                // EI_CLASS: 1 = 32-bit, 2 = 64-bit
                return header[4] == 2;
            }
        } catch (IOException e) {
            // fall through
        }
        // Reached on a read error, a short file or a non-ELF header. For example,
        // /system/bin/app_process64 gives true and /system/bin/app_process gives false.
        return path.endsWith("64");
    }

    /**
     * With relocatePath null, returns appProcess unchanged (null stays null). Otherwise adds to
     * preLaunch the shell lines that copy appProcess (or the default one) into relocatePath, to
     * postExecution the line that removes the copy, and returns the copy's path.
     */
    public static String getRelocatedAppProcess(Context context, String appProcess,
                                                List<String> preLaunch, List<String> postExecution,
                                                String relocatePath) {
        if (relocatePath == null) {
            return appProcess;
        }
        if (appProcess == null) {
            appProcess = getAppProcess();
        }
        // The copy is named after this app's package. For example, relocatePath /dev gives
        // /dev/app_process_ followed by the package name.
        String copy = relocatePath + "/app_process_" + context.getPackageName();
        preLaunch.add(String.format(Locale.ENGLISH, "cp %s %s >/dev/null 2>/dev/null", appProcess, copy));
        // Every line sends its output to /dev/null, so a failing step shows nothing in the command
        // output.
        preLaunch.add(String.format(Locale.ENGLISH, "chmod 0700 %s >/dev/null 2>/dev/null", copy));
        preLaunch.add(String.format(Locale.ENGLISH,
                "chcon u:object_r:system_file:s0 %s >/dev/null 2>/dev/null", copy));
        postExecution.add(String.format(Locale.ENGLISH, "rm %s >/dev/null 2>/dev/null", copy));
        return copy;
    }
}
