/*
 * Lifecycle owner whose registry is created lazily by getLifecycle or ensureRegistry.
 * handleLifecycleEvent and handleState pass straight to that registry, so it must exist first,
 * which hasRegistry lets callers check.
 */
package weltania.stopapp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class LifecycleHolder implements LifecycleOwner {
    public LifecycleRegistry registry = null;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        registry.handleLifecycleEvent(event);
    }

    public void handleState(Lifecycle.State state) {
        registry.setCurrentState(state);
    }

    @Override
    public Lifecycle getLifecycle() {
        ensureRegistry();
        return registry;
    }

    public void ensureRegistry() {
        if (registry == null) {
            registry = new LifecycleRegistry(this);
        }
    }

    public boolean hasRegistry() {
        return registry != null;
    }
}
