/*
 * A command-line entry point that, on Android N or later, uses DeviceOwnerHelper to make the app's
 * AdminReceiver the device owner, then reboots the device through the system power service. Any
 * exception from either step is printed to Console instead of propagating. A failed activation
 * therefore skips the reboot.
 */
package weltania.stopapp;

import android.content.ComponentName;
import android.os.Build;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import weltania.stopapp.receiver.AdminReceiver;

public class DeviceAdminActivator extends ShellCommand {

    public static void main(String[] args) {
        new DeviceAdminActivator().activate(args);
    }

    public final void rebootDevice() throws RemoteException {
        IPowerManager powerManager = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        powerManager.reboot(false, null, true);
    }

    public final void activateAdmin(ComponentName admin) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        DeviceOwnerHelper adminHelper = new DeviceOwnerHelper();
        // The admin component is bound to the helper before activateOwner runs.
        adminHelper.bindTarget(admin);
        adminHelper.activateOwner();
    }


    public void activate(String[] args) {

        // Below API 24 the method returns without printing anything or activating the admin.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;

        Console.print("正在激活小黑屋为设备管理员应用,请稍后...");


        ComponentName admin = new ComponentName("weltania.stopapp", AdminReceiver.class.getName());
        try {
            activateAdmin(admin);
            // Reached only when activateAdmin returned without throwing.
            rebootDevice();
        } catch (Exception e) {
            Console.print(e.toString());
        }
    }
}
