/*
 * Loads ColorStateList resources. On API 23 and up it asks the context directly; below that it
 * inflates the XML itself through ColorStateListLoader2 and caches the result. The cache maps each
 * context weakly to a SparseArray of entries keyed by resource id. Each entry keeps the
 * Configuration it was inflated under, so a later configuration change makes it stale. Every cache
 * access is guarded by cacheLock, and each thread reuses one TypedValue for resource lookups.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListLoader {

    /**
     * One TypedValue per thread, so isColorResource can run on several threads at once without
     * sharing one.
     */
    public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Weak keys let a context be collected along with its cached lists.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> colorStateListCache = new WeakHashMap<>(0);
    public static final Object cacheLock = new Object();

    public static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueHolder.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueHolder.set(typedValue);
        }
        return typedValue;
    }

    public static void addToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            // append behaves as a put here: an entry already stored for the same id is replaced,
            // and the current configuration is stored with the new one.
            entries.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    /**
     * Below API 23 the order is: the cached list, then this class's own XML inflation (cached when
     * it succeeds), then PermissionChecker2. Plain color values also reach that last step, because
     * loadColorStateListFromXml returns null for them.
     */
    public static ColorStateList loadColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            ColorStateList csl = getCachedColorStateList(context, resId);
            if (csl != null) {
                return csl;
            } else {
                csl = loadColorStateListFromXml(context, resId);
                if (csl != null) {
                    addToCache(context, resId, csl);
                    return csl;
                } else {
                    return PermissionChecker2.getColorStateList(context, resId);
                }
            }
        }
    }

    /**
     * An entry whose configuration differs from the context's current one, for example after a
     * rotation or a theme change, is removed, and null is returned so the caller inflates it
     * again.
     */
    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Only non-color resources are parsed as XML; a plain color value returns null at once. An
     * inflation error is logged and gives null, and the parser is closed in every case.
     */
    public static ColorStateList loadColorStateListFromXml(Context context, int resId) {
        if (isColorResource(context, resId)) {
            return null;
        }
        final Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(resId);
        try {
            return ColorStateListLoader2.createFromXml(resources, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }

    /**
     * Hands the lookup to the shared DrawableHooks instance.
     */
    public static Drawable loadDrawableFallback(Context context, int resId) {
        final DrawableHooks am = DrawableHooks.get();
        return am.getDrawable(context, resId);
    }

    /**
     * The true argument follows references to their final value. The check passes only for inline
     * color types such as #RRGGBB; a color state list file resolves to a file path string, so it
     * returns false.
     */
    public static boolean isColorResource(Context context, int resId) {
        final Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        resources.getValue(resId, value, true);

        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs an inflated list with the configuration it was built for; both fields are final.
     */
    public static class ColorStateListCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateListCacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }

}
