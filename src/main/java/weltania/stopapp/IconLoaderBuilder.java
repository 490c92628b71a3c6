/*
 * Builds an IconLoader that reads app labels and icons; the inner IconLoader does the loading.
 * build gets the target package's Resources (or the system's), reads the platform app icon size,
 * checks below API 28 whether the system themes icons, and loads the package's IconPack. It adds a
 * bitmap cache and the system-icon flag only when a context is set. loadIconBitmap tries the
 * cache, then the icon pack, then loadDrawable, and turns the drawable into a bitmap shrunk to the
 * icon size. Below API 28, labels and icons can be read straight from each APK through a new
 * AssetManager.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.Objects;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.IconPack;

public class IconLoaderBuilder {

    public Context context;
    public String packageName;
    public PackageManager packageManager;
    /**
     * Stays false unless set, and build applies it only when a context is also set.
     */
    public boolean useSystemIcon = false;

    public IconLoaderBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public IconLoaderBuilder setPackageManager(PackageManager packageManager) {
        this.packageManager = packageManager;
        return this;
    }

    public IconLoaderBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public IconLoaderBuilder setUseSystemIcon(boolean use) {
        this.useSystemIcon = use;
        return this;
    }

    /**
     * The order matters. detectCustomIcon needs the package manager set first, and it runs before
     * applyUseSystemIcon, so at that point it always sees useSystemIcon as false.
     */
    public IconLoader build() {
        Resources resources = getResourcesForPackage(packageManager, packageName);

        IconLoader iconLoader = new IconLoader();
        iconLoader.setResources(resources);
        iconLoader.applyIconSize(getIconSize(resources));
        iconLoader.setPackageManager(packageManager);
        iconLoader.detectCustomIcon();

        // Without a package name no icon pack is applied, and hasIconPack stays false.
        if (packageName != null) {
            IconPackLoader iconPackLoader = new IconPackLoader(resources, packageName);
            IconPack iconPack = iconPackLoader.loadIconPack();
            iconLoader.applyIconPack(iconPack);
        }

        // Without a context there is no cache, so loadIconBitmap neither reads nor stores bitmaps.
        if (context != null) {
            iconLoader.applyCache(new IconCache(context));
            iconLoader.applyUseSystemIcon(useSystemIcon);
        }

        return iconLoader;
    }

    /**
     * A null name or "android" gives the system resources, and so does a package that is not
     * installed.
     */
    public static Resources getResourcesForPackage(PackageManager packageManager, String packageName) {
        if (packageName == null || packageName.equals("android")) {
            return Resources.getSystem();
        }
        try {
            return packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return Resources.getSystem();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float iconSize) {
        return resizeBitmap(bitmap, iconSize);
    }

    /**
     * Gives null for a null drawable or one with no intrinsic size, such as a plain color. A
     * BitmapDrawable returns its own bitmap. Any other drawable is drawn at its intrinsic size,
     * with RGB_565 used only when it is fully opaque.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap
                    .Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    public static boolean isSystemIconDisabled() {
        return (boolean) PrefUtils.get(BaseApplication.getInstance(), "sp_donnot_use_system_icon", false);
    }

    /**
     * getDimensionPixelOffset cuts the value down to whole pixels; for example 48dp at density
     * 2.75 gives 132.
     */
    public static float getIconSize(Resources resources) {
        return resources.getDimensionPixelOffset(android.R.dimen.app_icon_size);
    }

    /**
     * Only shrinks: a bitmap within maxSize on both sides comes back as it is. Otherwise each axis
     * is scaled to maxSize on its own, so the result is maxSize square and the aspect ratio is
     * lost. Example: 200x100 with maxSize 144 scales by 0.72 and 1.44, giving 144x144.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float scaleX = maxSize / width;
        float scaleY = maxSize / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Inner, non-static class, so each loader keeps a reference to the builder that made it.
     */
    public class IconLoader {

        public IconPack iconPack;
        public Resources resources;
        public PackageManager packageManager;
        public IconCache cache;
        public boolean useSystemIcon = false;
        public boolean customIconDetected = false;
        /**
         * Target edge in pixels for loadIconBitmap, set by build from the platform app icon size.
         */
        public float iconSize = 0;

        /**
         * Tries labelRes from the APK at sourceDir first, then the package manager's label, then
         * the package name. With no Resources set it returns the package name at once, and with no
         * applicationInfo it returns null.
         */
        public String loadLabelFromResources(ApplicationInfo applicationInfo, int labelRes) {
            if (applicationInfo == null) return null;
            if (resources == null) return applicationInfo.packageName;

            String label = null;
            if (labelRes > 0) {
                // A separate AssetManager over the APK file, using this loader's display metrics
                // and configuration, reads the string without the package manager; it is closed
                // after the lookup.
                AssetManager assetManager = new AssetManager();
                assetManager.addAssetPath(applicationInfo.sourceDir);
                Resources r = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                try {
                    label = r.getString(labelRes);
                } catch (Exception e) {
                    // ignored, falls back to the package manager below
                }
                assetManager.close();
            }
            if (label != null) {
                return label;
            }
            if (packageManager != null) {
                label = applicationInfo.loadLabel(packageManager).toString();
            }
            if (label != null) {
                return label;
            }
            return applicationInfo.packageName;

        }

        public void setPackageManager(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        public void setResources(Resources resources) {
            this.resources = resources;
        }

        /**
         * Acts only below API 28 and only while useSystemIcon is false. From API 28
         * customIconDetected stays false, but loadDrawable goes through the package manager
         * anyway.
         */
        public void detectCustomIcon() {
            if (Build.VERSION.SDK_INT >= 28) return;
            if (useSystemIcon) {
                return;
            }
            customIconDetected = hasCustomIcon();
        }

        /**
         * The label resource comes from packageItemInfo when it has one, otherwise from the
         * application. From API 28 the package manager loads the label; below that it is read from
         * the APK. With no applicationInfo, or on API 28+ with no package manager, it falls to
         * loadLabelFromResources with no resource id, which gives null or the package name.
         */
        public String loadLabel(ApplicationInfo applicationInfo, PackageItemInfo packageItemInfo) {
            if (applicationInfo == null || (Build.VERSION.SDK_INT >= 28 && packageManager == null)) {
                return loadLabelFromResources(applicationInfo, 0);
            }
            if (packageItemInfo == null || packageItemInfo.labelRes <= 0) {
                packageItemInfo = applicationInfo;
            }
            if (Build.VERSION.SDK_INT >= 28) {
                return packageItemInfo.loadLabel(packageManager).toString();
            }
            return loadLabelFromResources(applicationInfo, packageItemInfo.labelRes);
        }

        public final void applyIconSize(float iconSize) {
            this.iconSize = iconSize;
        }

        public final void applyUseSystemIcon(boolean use) {
            this.useSystemIcon = use;
        }

        public final void applyIconPack(IconPack iconPack) {
            this.iconPack = iconPack;
        }

        /**
         * A pack whose package name is "android" counts as no pack.
         */
        public boolean hasIconPack() {
            return iconPack != null && !iconPack.getPackageName().equals("android");
        }

        /**
         * The cache is checked first; a miss sets iconExists to false, so the new bitmap gets
         * stored. With no cache, iconExists stays true and nothing is stored. The icon pack is
         * asked only when there is a pack and a packageItemInfo, and loadDrawable is the fallback.
         * A null bitmap from drawableToBitmap is returned without being cached.
         */
        public Bitmap loadIconBitmap(ApplicationInfo applicationInfo, PackageItemInfo packageItemInfo) {
            boolean iconExists = true;
            if (cache != null) {
                Bitmap icon = cache.get(applicationInfo.packageName);
                if (icon != null) {
                    return icon;
                }
                iconExists = false;
            }

            Drawable icon = hasIconPack() && packageItemInfo != null
                    ? Objects.requireNonNull(iconPack).loadIcon(packageItemInfo)
                    : null;
            if (icon == null) {
                icon = loadDrawable(applicationInfo, packageItemInfo);
            }

            if (icon != null) {
                Bitmap bitmap = drawableToBitmap(icon);
                if (bitmap != null) {
                    // Shrinks to iconSize before caching, so the cache holds the scaled bitmap.
                    bitmap = scaleBitmap(bitmap, iconSize);
                    if (!iconExists) {
                        cache.put(applicationInfo.packageName, bitmap);
                    }
                }
                return bitmap;
            } else {
                return null;
            }
        }

        /**
         * Uses packageItemInfo's icon when it has one, otherwise the application's. From API 28
         * the package manager always supplies it. Below that, the APK's own icon is read when
         * useSystemIcon is set or no custom icon was detected; only with a detected custom icon
         * and useSystemIcon off does the package manager supply it. With no applicationInfo, or on
         * API 28+ with no package manager, the platform default icon is returned.
         */
        public final Drawable loadDrawable(ApplicationInfo applicationInfo, PackageItemInfo packageItemInfo) {
            if (applicationInfo == null || (Build.VERSION.SDK_INT >= 28 && packageManager == null)) {
                return loadDrawableFromResources(null, 0);
            }
            if (packageItemInfo == null || packageItemInfo.icon <= 0) {
                packageItemInfo = applicationInfo;
            }
            if (packageManager != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    return packageItemInfo.loadIcon(packageManager);
                } else {
                    if (useSystemIcon || !customIconDetected) {
                        return loadDrawableFromResources(applicationInfo.sourceDir, packageItemInfo.icon);
                    } else {
                        return packageItemInfo.loadIcon(packageManager);
                    }
                }
            } else {
                return loadDrawableFromResources(applicationInfo.sourceDir, packageItemInfo.icon);
            }
        }

        // True when the package manager's icon of a known app differs from the icon in its APK,
        // i.e. the system applies its own icon theme.
        public final boolean hasCustomIcon() {
            if (packageManager == null) return false;
            // Three fixed package names are probed. The first installed one whose two icons both
            // have a constant state decides the result.
            String[] custimizeApps = {"com.taobao.taobao", "com.tencent.mm", "com.tencent.mobileqq"};
            for (String package_ : custimizeApps) {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = packageManager.getApplicationInfo(package_, PackageFlags.APP_FLAGS);
                    if (applicationInfo == null) continue;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                Drawable drawableFromPackage = applicationInfo.loadIcon(packageManager);
                // Reached from detectCustomIcon with both flags still false, so below API 28 this
                // reads the icon straight from the APK for the comparison.
                Drawable drawableFromResources = loadDrawable(applicationInfo, applicationInfo);
                if (drawableFromResources != null && drawableFromPackage != null
                        && drawableFromResources.getConstantState() != null
                        && drawableFromPackage.getConstantState() != null) {
                    // Different constant states mean the package manager gave a different drawable
                    // from the APK's own, which is taken as a themed icon.
                    return !drawableFromResources.getConstantState().equals(drawableFromPackage.getConstantState());
                }
            }
            return false;
        }

        public final void applyCache(IconCache cache) {
            this.cache = cache;
        }

        /**
         * Reads drawableRes from the APK at sourceDir. A non-positive id, a failed lookup or a
         * null result falls back to the platform default app icon. It returns null only when no
         * Resources are set.
         */
        public Drawable loadDrawableFromResources(String sourceDir, int drawableRes) {
            if (resources == null) {
                return null;
            }
            Drawable drawable = null;
            if (drawableRes > 0) {
                AssetManager assetManager = new AssetManager();
                assetManager.addAssetPath(sourceDir);
                Resources r = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                try {
                    drawable = r.getDrawable(drawableRes, null);
                } catch (Exception e) {
                    // ignored, falls back to the default app icon below
                }
                assetManager.close();
            }
            if (drawable != null) {
                return drawable;
            }
            return resources.getDrawable(android.R.drawable.sym_def_app_icon, null);
        }
    }
}
