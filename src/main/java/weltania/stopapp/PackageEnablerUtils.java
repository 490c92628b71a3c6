/*
 * Builds the shell command that enables or disables a package, either as a plain pm command or as
 * a binder call to the package service. The binder call needs the transaction code of
 * setApplicationEnabledSetting. Before Android P that code comes from reflection on the
 * IPackageManager stub; from P on it comes from running ShellMain in a root shell. The result is
 * cached in SharedPreferences and tied to the build time.
 */
package weltania.stopapp;

import android.content.SharedPreferences;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.util.List;

public class PackageEnablerUtils {
    public static String prefKey = "sp_magic_root_string";

    // Starts ShellMain through app_process and reads the transaction code from its single output line
    public static int getTransactionFromShell(IPackageManager manager) {
        try {
            String cmd = new StringBuilder("CLASSPATH=").append(
                    manager.getApplicationInfo("weltania.stopapp", 0, UserHandle.myUserId()).publicSourceDir).append(
                    " app_process /system/bin ").append(ShellMain.class.getName()).toString();
            List<String> outputLines = RootShell.INSTANCE.execute(cmd).output;
            // Any output other than exactly one line counts as failure, and sneakyThrow passes
            // that exception on unchecked like any shell or parse error.
            if (outputLines.size() != 1) {
                throw new IllegalAccessException();
            }
            return Integer.parseInt(outputLines.get(0));
        } catch (Throwable t) {
            // sneakyThrow throws by itself; the throw keyword only tells the compiler that this
            // path ends.
            throw sneakyThrow(t);
        }
    }

    /**
     * Example with a code of 5 and package p: true gives "service call package 5 s16 p i32 3" and
     * false ends in "i32 1", while a code of -1 with true gives "pm disable p".
     */
    public static String buildEnableCommand(int transaction, String packageName, boolean enabled) {
        return transaction == -1
                ? new StringBuilder("pm ").append(enabled ? "disable" : "enable").append(" ").append(
                packageName).toString()
                : new StringBuilder("service call package ").append(transaction).append(
                " s16 ").append(packageName).append(" i32 ").append(enabled ? 3 : 1).toString();
    }

    // The cached value has the form "<Build.TIME>.<code>" and is recomputed after a system update
    public static int getCachedTransactionCode(
            SharedPreferences preferences, IPackageManager manager)
            throws IllegalAccessException, NoSuchFieldException {
        String raw = preferences.getString(prefKey, null);
        if (raw != null) {
            String[] parts = raw.split("\\.");
            // Example with Build.TIME 1000: a stored "1000.42" returns 42, while "999.42" or a
            // value that does not split into two parts starts a fresh lookup and store.
            if (parts.length == 2 && parts[0].equals(String.valueOf(Build.TIME))) {
                return Integer.parseInt(parts[1]);
            } else {
                return storeTransactionCode(preferences, manager);
            }
        } else {
            return storeTransactionCode(preferences, manager);
        }
    }

    public static int getTransactionFromReflection()
            throws IllegalAccessException, NoSuchFieldException {
        // The code sits in a private static field of the stub; setAccessible opens it, and getInt
        // ignores its argument because the field is static.
        Field mTransactionField = IPackageManager.Stub.class.getDeclaredField(
                "TRANSACTION_setApplicationEnabledSetting");
        mTransactionField.setAccessible(true);
        int androidTransactionCode =
                mTransactionField.getInt(IPackageManager.Stub.class);
        return androidTransactionCode;
    }

    public static int storeTransactionCode(SharedPreferences preferences, IPackageManager manager)
            throws IllegalAccessException, NoSuchFieldException {
        int resultCode = resolveTransactionCode(manager);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes in the background, so the code is returned without waiting for the write.
        editor.putString(prefKey, Build.TIME + "." + resultCode);
        editor.apply();
        return resultCode;
    }

    public static int resolveTransactionCode(IPackageManager manager)
            throws IllegalAccessException, NoSuchFieldException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return getTransactionFromReflection();
        } else {
            return getTransactionFromShell(manager);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
