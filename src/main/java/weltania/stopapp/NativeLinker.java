package weltania.stopapp;

import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;

/**
 * LD_LIBRARY_PATH handling for processes launched through app_process (librootjava's Linker).
 * The launch command gets the linker's default library directories plus a marker entry ahead of
 * the original value; the launched process calls {@link #init()} to put the original back, so
 * that what it starts in turn (e.g. {@code input}) sees the environment unchanged.
 */
public class NativeLinker {

    public static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
    /** Ends the entries added by {@link #getLibraryPath}. */
    public static final String MARKER = "/stopapp_linker";

    /**
     * Restores the LD_LIBRARY_PATH that was there before {@link #getLibraryPath} patched it.
     */
    public static void init() {
        String value = System.getenv(LD_LIBRARY_PATH);
        if (value == null) {
            return;
        }
        int index = value.indexOf(MARKER);
        if (index < 0) {
            return;
        }
        String original = value.substring(index + MARKER.length());
        try {
            if (original.startsWith(":")) {
                Os.setenv(LD_LIBRARY_PATH, original.substring(1), true);
            } else {
                Os.unsetenv(LD_LIBRARY_PATH);
            }
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value of LD_LIBRARY_PATH for an app_process launch, or null for none. Before Android 7 (no
     * linker namespaces) the current value is kept as it is; from Android 7 on it is the linker's
     * default directories for the given bitness, then dirs, the marker and the current value.
     */
    public static String getLibraryPath(boolean is64Bit, String[] dirs) {
        String current = System.getenv(LD_LIBRARY_PATH);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return current;
        }
        String[] defaults = is64Bit
                ? new String[]{"/system/lib64", "/data/lib64", "/vendor/lib64", "/data/vendor/lib64"}
                : new String[]{"/system/lib", "/data/lib", "/vendor/lib", "/data/vendor/lib"};
        StringBuilder paths = new StringBuilder();
        for (String dir : defaults) {
            if (new File(dir).exists()) {
                paths.append(dir).append(':');
            }
        }
        if (dirs != null) {
            for (String dir : dirs) {
                paths.append(dir).append(':');
            }
        }
        paths.append(MARKER);
        if (current != null) {
            paths.append(':').append(current);
        }
        return paths.toString();
    }
}
