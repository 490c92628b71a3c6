package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RootShell {

    /** The root shell: commands go to su's standard input. */
    public static final RootShell DEFAULT = new RootShell("su");

    public final String shell;

    public RootShell(String shell) {
        this.shell = shell;
    }

    /**
     * Outcome of {@link #run}: the shell's exit code (-1 if it could not be started), its
     * standard output and its standard error, one entry a line.
     */
    public static class Result {
        public final int exitCode;
        public final List<String> output;
        public final List<String> error;

        public Result(int exitCode, List<String> output, List<String> error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }

        public boolean isSuccess() {
            return exitCode == 0;
        }
    }

    /**
     * Whether the shell runs as root (asks su, which may show the user its prompt; call it off
     * the main thread).
     */
    public boolean hasRootAccess() {
        Result result = run(new String[]{"id"});
        if (result.isSuccess()) {
            for (String line : result.output) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the commands in one shell session and waits for it to end; the exit code is the last
     * command's.
     */
    public Result run(String[] commands) {
        List<String> output = new ArrayList<>();
        List<String> error = new ArrayList<>();
        try {
            java.lang.Process process = new ProcessBuilder(shell).start();
            Thread errorDrain = new Thread(() -> {
                try (BufferedReader err = new BufferedReader(
                        new InputStreamReader(process.getErrorStream(), "UTF-8"))) {
                    String line;
                    while ((line = err.readLine()) != null) {
                        error.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            errorDrain.start();
            try (Writer stdin = new OutputStreamWriter(process.getOutputStream(), "UTF-8")) {
                for (String command : commands) {
                    stdin.write(command);
                    stdin.write('\n');
                }
                stdin.write("exit\n");
            } catch (IOException ignored) {
                // the shell ended early; its exit code tells
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.add(line);
                }
            }
            int exitCode = process.waitFor();
            errorDrain.join();
            return new Result(exitCode, output, error);
        } catch (IOException e) {
            return new Result(-1, output, error);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Result(-1, output, error);
        }
    }

    public static void init() {
        NativeLinker.init();
    }

    public static List<String> buildLaunchArgs(
            Context context,
            Class<?> entryClass,
            String appProcess,
            String relocatePath,
            String[] userArgs,
            String niceName
    ) {
        List<String> preLaunch = new ArrayList<>();
        List<String> postExecution = new ArrayList<>();
        // preLaunch and postExecution start empty and are filled by this call; relocated is its
        // returned app_process path.
        String relocated = AppProcessHelper.getRelocatedAppProcess(context, appProcess, preLaunch, postExecution, relocatePath);
        // The marker goes in at index 0, ahead of whatever the helper added. A null relocated is
        // written as "#app_process=null", while buildAppCommand falls back to the default
        // app_process.
        preLaunch.add(0, "#app_process=" + relocated);
        ScriptPatcher.patch(preLaunch);
        // The copy is taken after patching, so launchOptions keeps the patched entries. Order:
        // pre-launch lines, command, post-execution lines.
        List<String> launchOptions = new ArrayList<>(preLaunch);
        launchOptions.add(buildAppCommand(context, entryClass, relocated, userArgs, niceName));
        launchOptions.addAll(postExecution);
        return launchOptions;
    }

    public static String formatShellCommand(
            String packageCodePath, String entryClass, String appProcess, boolean is64Bit, String[] userArgs, String niceName
    ) {
        String androidRoot = System.getenv("ANDROID_ROOT");
        StringBuilder formatBuffer = new StringBuilder();
        if (androidRoot != null) {
            formatBuffer.append("ANDROID_ROOT=");
            formatBuffer.append(androidRoot);
            formatBuffer.append(' ');
        }
        // The parent directory of appProcess goes to the library lookup, e.g. "/a/b/app_process"
        // gives "/a/b". Without a slash, null is passed.
        int slash = appProcess.lastIndexOf('/');
        String libraryDirs = NativeLinker.getLibraryPath(is64Bit, slash >= 0 ? new String[]{
                appProcess.substring(0, slash)
        } : null);
        if (libraryDirs != null) {
            formatBuffer.append("LD_LIBRARY_PATH=");
            formatBuffer.append(libraryDirs);
            formatBuffer.append(' ');
        }
        String niceNameOption = niceName != null ? (" --nice-name=" + niceName) : "";
        // With no env prefix and niceName "x" this reads "NO_ADDR_COMPAT_LAYOUT_FIXUP=1
        // CLASSPATH=<base> <exe> /system/bin --nice-name=x <class>".
        String command = String.format(
                "NO_ADDR_COMPAT_LAYOUT_FIXUP=1 %sCLASSPATH=%s %s%s /system/bin%s %s",
                formatBuffer.toString(), packageCodePath, appProcess, "", niceNameOption, entryClass
        );
        if (userArgs != null) {
            StringBuilder builder = new StringBuilder(command);
            // Arguments are appended raw, separated by single spaces, with no quoting.
            for (String userArg : userArgs) {
                builder.append(' ');
                builder.append(userArg);
            }
            command = builder.toString();
        }

        return command;
    }

    public static String buildAppCommand(
            Context context, Class<?> entryClass, String appProcess, String[] userArgs, String niceName
    ) {
        // A null appProcess falls back to the default app_process path.
        if (appProcess == null) {
            appProcess = AppProcessHelper.getAppProcess();
        }
        String packageCodePath = context.getPackageCodePath();
        boolean is64Bit = AppProcessHelper.is64Bit(appProcess);

        return formatShellCommand(
                packageCodePath, entryClass.getName(), appProcess, is64Bit, userArgs, niceName
        );
    }

    @SuppressLint("SdCardPath")
    public static String findNativeLibrary(Context context, String libName) {
        // Every lookup below needs the library as a file on disk, so unextracted libraries are
        // rejected up front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) == 0) {
            throw new RuntimeException("librootjava: incompatible with extractNativeLibs=\"false\" in your manifest");
        }
        // strip any lib prefix or .so suffix
        if (libName.toLowerCase().startsWith("lib")) {
            libName = libName.substring(3);
        }
        if (libName.toLowerCase().endsWith(".so")) {
            libName = libName.substring(0, libName.length()-3);
        }
        String packageName = context.getPackageName();

        // try loading the library based on its full name
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] tryPaths = new String[] {
                appInfo.nativeLibraryDir + File.separator + "lib" + libName + ".so",
                appInfo.nativeLibraryDir + File.separator + libName + ".so",
        };
        for (String tryPath : tryPaths) {
            File tryFile = new File(tryPath);
            if(tryFile.exists()) {
                return tryPath;
            }
        }

        // if the native library cannot be loaded by its full name, try findLibrary
        if (context.getClassLoader() instanceof BaseDexClassLoader) {
            // A failure here, or no library found, leaves the fixed paths to try.
            try {
                String libraryPath = ((BaseDexClassLoader) context.getClassLoader()).findLibrary(libName);
                if (libraryPath != null) {
                    return libraryPath;
                }
            } catch (Throwable ignored) {
            }
        }

        // native library is still not found, try fixed paths
        tryPaths = new String[] {
                String.format(Locale.ENGLISH, "/data/data/%s/lib/lib%s.so", packageName, libName),
                String.format(Locale.ENGLISH, "/data/data/%s/lib/%s.so", packageName, libName),
        };
        for (String tryPath : tryPaths) {
            File tryPathFile = new File(tryPath);
            if(tryPathFile.exists()) {
                return tryPath;
            }
        }

        return null;
    }

}
