/*
 * bindTarget must run before activateOwner, because call fills every ComponentName argument from
 * target. activateOwner reaches the device policy service through reflection, makes the target an
 * active admin and then asks for it to become device owner. Only an explicit false from
 * setDeviceOwner counts as a refusal.
 */
package weltania.stopapp;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Makes a device-admin receiver the active admin and device owner of user 0 through the device
 * policy service, as {@code dpm set-device-owner} does; only the shell or root may. The service's
 * methods differ between Android versions, so they are found by name and given their arguments by
 * type: the receiver, user 0, true (refreshing, and profile owner where needed), no owner name.
 */
public class DeviceOwnerHelper {

    public ComponentName target;

    public void bindTarget(ComponentName target) {
        this.target = target;
    }

    public void activateOwner() throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        IBinder binder = ServiceManager.getService(Context.DEVICE_POLICY_SERVICE);
        // The Stub is reached by reflection, so no compile-time copy of the service interface is
        // needed.
        Object service = Class.forName("android.app.admin.IDevicePolicyManager$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, binder);
        // Made active admin first, as dpm does before setting the owner; the result is ignored,
        // and a failure surfaces as an InvocationTargetException.
        call(service, "setActiveAdmin");
        Object owner = call(service, "setDeviceOwner");
        // A void or null result counts as success here.
        if (Boolean.FALSE.equals(owner)) {
            throw new IllegalStateException("setDeviceOwner refused " + target);
        }
    }

    public final Object call(Object service, String name) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        for (Method method : service.getClass().getMethods()) {
            // The first public method with that name is used, whichever overload it is.
            if (!method.getName().equals(name)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Arguments of any other type, such as the owner-name String, stay null.
                if (types[i] == ComponentName.class) args[i] = target;
                else if (types[i] == int.class) args[i] = 0;
                else if (types[i] == boolean.class) args[i] = true;
            }
            return method.invoke(service, args);
        }
        // Reached only when the service has no public method with that name.
        throw new NoSuchMethodException(name);
    }
}
