/*
 * Keeps static handles to the running application, to the freezing controller and to the
 * AppInfoDao store, so code without a Context can reach them. onCreate fills instance and the
 * store, then calls FreezeController.init.
 */
package weltania.stopapp.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import weltania.stopapp.AppInfoDao;
import weltania.stopapp.BaseMode;
import weltania.stopapp.FreezeController;

/**
 * The application: it holds the process-wide context, the way of freezing chosen under the
 * "mode" preference, and the store of the apps the user chose.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    public static BaseMode controller;

    public static AppInfoDao appDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first so that getContext and getAppDatabase already work while the store
        // and the controller are set up.
        instance = this;
        appDatabase = new AppInfoDao(this);
        // An unset mode ("no") finds the setup state, which sends the user through the intro.
        FreezeController.init(this);
    }

    /**
     * Returns the same object as getContext.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * STAND-IN for the app's integrity check, whose code is not here (native library "freeze"):
     * it always refuses, never 295 and never 207.
     */
    public static int gcodew() {
        return 0;
    }

    public static BaseMode getController() {
        return controller;
    }

    /**
     * Whether the chosen way of freezing can act on this app now.
     */
    public boolean isSupported(ApplicationInfo info) {
        // Depends on controller having been set; this method does not check it.
        return controller.isInstalled(info);
    }

    public static synchronized AppInfoDao getAppDatabase() {
        if (appDatabase == null) {
            // Normally onCreate has already built the store. This branch only builds one if the
            // field is still null at the time of the call.
            appDatabase = new AppInfoDao(instance);
        }
        return appDatabase;
    }
}
