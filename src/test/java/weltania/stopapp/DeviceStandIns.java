/*
 * Answers the system-service calls the code under test makes, and controls two parts of the JVM
 * itself. install wraps an object of either inner class in a delegating proxy of the requested
 * binder interface and registers it with Robolectric's service manager, so a lookup of that
 * service name reaches these methods. The two inner classes give fixed answers taken from their
 * constructors. setEnv replaces the map ProcessEnvironment keeps as theUnmodifiableEnvironment,
 * and catchExit traps System.exit for the length of one job, then clears the security manager.
 */
package weltania.stopapp;

import android.app.ContentProviderHolder;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

/**
 * What the phone supplies to the Maxwell starter and daemon, played for the tests: the system's
 * package and activity managers (only the calls the code makes), the shell's environment and the
 * end of a process.
 */
public class DeviceStandIns {

    /** The system's package manager, with one app installed under the given uid. */
    public static class PackageManagerStandIn implements IInterface {
        public final String packageName;
        public final int uid;

        public PackageManagerStandIn(String packageName, int uid) {
            this.packageName = packageName;
            this.uid = uid;
        }

        /**
         * True only for the one installed package name; userId plays no part.
         */
        public boolean isPackageAvailable(String name, int userId) {
            return packageName.equals(name);
        }

        public int getPackageUid(String name, long flags, int userId) {
            // -1 for any other name: getPackageUid("other", 0, 0) gives -1, while the installed
            // name gives uid; flags and userId are ignored.
            return packageName.equals(name) ? uid : -1;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** The system's activity manager: hands out one app's provider, grants one permission. */
    public static class ActivityManagerStandIn implements IInterface {
        public final ContentProvider provider;
        public final String grantedPermission;

        public ActivityManagerStandIn(ContentProvider provider, String grantedPermission) {
            this.provider = provider;
            this.grantedPermission = grantedPermission;
        }

        /** Null, as on a phone, for any authority but the provider's own. */
        public ContentProviderHolder getContentProviderExternal(String name, int userId, IBinder token, String tag) {
            // matchesOurAuthorities is reached through reflection, and the name is the requested
            // authority; a null provider makes every lookup return null.
            if (provider == null || !(boolean) ReflectionHelpers.callInstanceMethod(provider,
                    "matchesOurAuthorities", ReflectionHelpers.ClassParameter.from(String.class, name))) {
                return null;
            }
            // The holder carries an empty ProviderInfo, and only its provider field, the
            // provider's binder interface, is filled in for the caller.
            ContentProviderHolder holder = new ContentProviderHolder(new ProviderInfo());
            holder.provider = provider.getIContentProvider();
            return holder;
        }

        /**
         * Nothing to release, since getContentProviderExternal keeps no count of what it hands
         * out.
         */
        public void removeContentProviderExternal(String name, IBinder token) {
        }

        /**
         * Only an exact match of grantedPermission is granted, whatever pid and uid are; a null
         * grantedPermission denies everything, and a null permission argument throws
         * NullPointerException.
         */
        public int checkPermission(String permission, int pid, int uid) {
            return permission.equals(grantedPermission)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Registers the stand-in as the system service name, answering as an object of type. */
    public static void install(String name, Class<? extends IInterface> type, IInterface standIn) {
        // The delegating proxy implements type and forwards each call to the method with the same
        // signature on standIn, so standIn needs only the methods the code actually calls.
        ShadowServiceManager.addBinderService(name, type,
                (IInterface) ReflectionHelpers.createDelegatingProxy(type, standIn));
    }

    /** Sets (or, for null, removes) a variable of this process's environment, as a shell would. */
    @SuppressWarnings("unchecked")
    public static void setEnv(String name, String value) throws Exception {
        // theUnsafe is the single Unsafe instance, read from its private static field; it lets the
        // code write a static final field that plain reflection would refuse.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Field field = Class.forName("java.lang.ProcessEnvironment").getDeclaredField("theUnmodifiableEnvironment");
        // Copies the current environment so that every other variable is kept; a null value
        // removes name, as setEnv("HOME", null) would.
        Map<String, String> env = new HashMap<>(System.getenv());
        if (value == null) {
            env.remove(name);
        } else {
            env.put(name, value);
        }
        // The new unmodifiable map is written straight into the static field by base and offset.
        // The change lasts for the whole JVM, so a test that sets a variable must reset it itself.
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
                java.util.Collections.unmodifiableMap(env));
    }

    /**
     * Runs job with System.exit refused, and returns the exit code it asked for (null if none).
     * The refusal is a SecurityException, which a binder call hands back to its caller.
     */
    public static Integer catchExit(Runnable job) {
        // A one-element array, because the anonymous SecurityManager can only write through an
        // effectively final local.
        Integer[] status = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            // Allows everything else, so setting this manager and later setting null are not
            // refused themselves.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // The code is stored before throwing; this is how the catch below tells a refused
                // exit from any other SecurityException.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            job.run();
        } catch (SecurityException e) {
            // A SecurityException with no exit recorded came from the job itself and is rethrown.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // Cleared on every path, rethrow included, so later code runs with no security
            // manager.
            System.setSecurityManager(null);
        }
        // If the job catches the refusal itself, as a binder call's caller may, the job ends
        // normally and the code is still returned.
        return status[0];
    }
}
