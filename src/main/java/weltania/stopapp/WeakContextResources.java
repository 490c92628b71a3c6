/*
 * Wraps existing Resources so drawable lookups go through DrawableHooks with the context, holding
 * that context only weakly and falling back to plain Resources once it is collected. A static flag
 * records whether wrapping is on.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * weak reference for context
 */
public class WeakContextResources extends Resources {

    /**
     * Weak so that this Resources object does not keep the context alive.
     */
    public final WeakReference<Context> contextRef;
    public static boolean enabled;

    public WeakContextResources(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        contextRef = new WeakReference<>(context);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLegacyEnabled() {
        // Legacy mode needs the flag set and an API level of 20 or lower.
        return isEnabled() && Build.VERSION.SDK_INT <= 20;
    }

    /**
     * Always bypasses the hook, so DrawableHooks can load the unmodified drawable.
     */
    public final Drawable getSystemDrawable(int id) {
        return super.getDrawable(id);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(int id) {
        Context context = contextRef.get();
        if (context != null) {
            return DrawableHooks.getInstance().getDrawable(context, this, id);
        } else {
            return super.getDrawable(id);
        }
    }

}
