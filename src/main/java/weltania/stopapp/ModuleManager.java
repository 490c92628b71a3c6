/*
 * Keeps one process-wide registry of BreventBaseClient modules, keyed by each module's runtime
 * class. initialize builds it once through Builder under double-checked locking. It initialises
 * every module with the application context and only then publishes the volatile instance.
 * getModule looks modules up by exact class and fails with IllegalStateException before initialize
 * has run.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModuleManager {

    public final Context context;
    /**
     * Keys come from getClass(), so a lookup by a supertype or interface finds nothing, and two
     * modules of one class keep only the last.
     */
    public final Map<Class<? extends BreventBaseClient>, BreventBaseClient> modules;

    @SuppressLint("StaticFieldLeak")
    public static volatile ModuleManager instance;

    public ModuleManager(Context context, Map<Class<? extends BreventBaseClient>,
            BreventBaseClient> modules) {
        this.context = context;
        this.modules = modules;
    }

    public final void initAll(Context context) {
        for (BreventBaseClient module : modules.values()) {
            // Map order is not defined, so modules must not rely on being initialised in a given
            // order.
            module.init(context);
        }
    }

    public static void addModules(Map<Class<? extends BreventBaseClient>,
            BreventBaseClient> modules, Collection<? extends BreventBaseClient> bridges) {
        for (BreventBaseClient module : bridges) {
            Class<? extends BreventBaseClient> clazz = module.getClass();
            modules.put(clazz, module);
        }
    }

    public static Map<Class<? extends BreventBaseClient>, BreventBaseClient> buildMap(
            Collection<? extends BreventBaseClient> bridges) {
        Map<Class<? extends BreventBaseClient>, BreventBaseClient> modules = new HashMap<>(
                bridges.size());
        addModules(modules, bridges);
        return modules;
    }

    /**
     * Returns null for an unregistered class. The cast matches because each value is stored under
     * its own class.
     */
    public static <T extends BreventBaseClient> T getModule(Class<T> clazz) {
        //noinspection unchecked
        return (T) getInstance().modules.get(clazz);
    }

    public final void initModules() {
        initAll(context);
    }

    public static void setInstance(ModuleManager newInstance) {
        // Published only once its modules are initialised.
        newInstance.initModules();
        instance = newInstance;
    }

    /**
     * Modules passed after the first successful call are ignored and the existing instance is
     * returned.
     */
    public static ModuleManager initialize(Context context, BreventBaseClient... modules) {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    Builder builder = new Builder(context);
                    builder.setModules(modules);
                    setInstance(builder.build());
                }
            }
        }

        return instance;
    }

    public static ModuleManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Must Initialize Brevent before using singleton()");
    }

    public static class Builder {

        public final Context context;
        public BreventBaseClient[] modules;


        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public ModuleManager build() {
            // Without setModules the registry is empty and getModule returns null for every class.
            Map<Class<? extends BreventBaseClient>,
                    BreventBaseClient> modulesMap = this.modules == null
                    ? new HashMap<Class<? extends BreventBaseClient>,
                    BreventBaseClient>() : buildMap(Arrays.asList(modules));
            // The application context is kept, not the caller's context.
            return new ModuleManager(context.getApplicationContext(), modulesMap);
        }

        public Builder setModules(BreventBaseClient... modules) {
            // Each builder accepts one module set, and a second call throws.
            if (this.modules != null) {
                throw new IllegalStateException("Modules already set.");
            }
            this.modules = modules;
            return this;
        }
    }
}
