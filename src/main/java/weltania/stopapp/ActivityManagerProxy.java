/*
 * Reaches hidden Android framework calls through reflection to fetch, call and release a content
 * provider. The static block looks up IContentProvider#call and
 * IActivityManager#getContentProviderExternal once, and call and getContentProviderExternal pick
 * their argument lists by each method's parameter count. getActivityManager caches the activity
 * manager proxy and fetches it again once its binder is no longer alive. A provider taken with a
 * name and token is released with removeContentProviderExternal using the same name and token.
 */
package weltania.stopapp;

import android.app.IActivityManager;
import android.content.AttributionSource;
import android.content.IContentProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityManagerProxy {
    /**
     * Set and refreshed only by getActivityManager.
     */
    public static IActivityManager activityManager = null;
    public static Method callMethod = null;
    public static Method providerExternalMethod = null;

    static {
        try {
            // The last declared method named "call" wins (not a default one: those are kept for old
            // callers and name the provider "unknown"). If none exists, callMethod stays null
            // and call() throws a NullPointerException.
            for (Method method : IContentProvider.class.getDeclaredMethods()) {
                if ("call".equals(method.getName()) && !method.isDefault()) {
                    callMethod = method;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The second lookup has its own try, so a failure in the first one still lets it run. As
        // with "call", the last declared match wins, and if there is no match the field stays null
        // and getContentProviderExternal throws a NullPointerException.
        try {
            for (Method method : IActivityManager.class.getDeclaredMethods()) {
                if ("getContentProviderExternal".equals(method.getName())) {
                    providerExternalMethod = method;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The hidden IContentProvider#call takes 4, 5 or 6 parameters depending on the platform version
    public static Bundle call(IContentProvider provider, String callingPkg, String authority, String method, String arg, String extra, Bundle bundle) throws IllegalAccessException, InvocationTargetException {
        // Example: a 5-parameter method whose first type is String gets (authority, method, arg,
        // extra, bundle). The 4-parameter form gets no method name, the 6-parameter form gets
        // callingPkg first, and any other count throws NoSuchMethodError.
        int parameterCount = callMethod.getParameterTypes().length;
        if (parameterCount != 4) {
            if (parameterCount != 5) {
                if (parameterCount == 6) {
                    return (Bundle) callMethod.invoke(provider, callingPkg, authority, method, arg, extra, bundle);
                }
                throw new NoSuchMethodError("android.content.IContentProvider#call");
            }
            // From Android 12 the caller is an AttributionSource (uid and package), not a package.
            Object caller = callMethod.getParameterTypes()[0] == String.class ? authority
                    : new AttributionSource.Builder(android.os.Process.myUid()).setPackageName(authority).build();
            return (Bundle) callMethod.invoke(provider, caller, method, arg, extra, bundle);
        }
        return (Bundle) callMethod.invoke(provider, authority, arg, extra, bundle);
    }

    /**
     * Reuses the cached proxy while BinderUtil.isAlive reports its binder alive. Otherwise it
     * looks up the "activity" service again, wraps it through DaemonUtils.wrapActivityManager and
     * caches the result, which callers check for null.
     */
    public static IActivityManager getActivityManager() {
        IActivityManager iActivityManager = activityManager;
        if (iActivityManager != null && BinderUtil.isAlive(iActivityManager.asBinder())) {
            return activityManager;
        }
        activityManager = DaemonUtils.wrapActivityManager(ServiceManager.getService("activity"));
        return activityManager;
    }

    public static IContentProvider getContentProviderExternal(String name, int userId, IBinder token) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException {
        IActivityManager activityManager = getActivityManager();
        if (activityManager == null) {
            return null;
        }
        Object holder;
        // With 3 parameters the call gets (name, userId, token); with 4 it gets the same followed
        // by name again.
        int parameterCount = providerExternalMethod.getParameterTypes().length;
        if (parameterCount == 3) {
            holder = providerExternalMethod.invoke(activityManager, name, userId, token);
        } else if (parameterCount == 4) {
            holder = providerExternalMethod.invoke(activityManager, name, userId, token, name);
        } else {
            throw new NoSuchMethodError("android.content.IContentProvider#call");
        }
        // No holder when no provider has the authority; else the provider is read from the
        // holder's public "provider" field.
        if (holder == null) {
            return null;
        }
        return (IContentProvider) holder.getClass().getField("provider").get(holder);
    }

    /**
     * Does nothing when no activity manager is available, and a RemoteException is dropped, so the
     * release never throws it to the caller.
     */
    public static void removeContentProviderExternal(String name, IBinder token) {
        IActivityManager activityManager = getActivityManager();
        if (activityManager == null) {
            return;
        }
        try {
            activityManager.removeContentProviderExternal(name, token);
        } catch (RemoteException ignored) {
        }
    }
}
