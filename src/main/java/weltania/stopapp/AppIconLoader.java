/*
 * Loads launcher icons for every app in the shared application cache on an observable stream and
 * stores the resulting bitmaps back into that cache. loadIcons builds one icon loader per call,
 * reuses it for each package through cacheIcon, then completes the emitter so the supplied
 * observer is notified. The shared error handler and scheduler are attached before subscribing.
 * EmptyObserver lets callers implement only the remaining callbacks.
 */
package weltania.stopapp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

@SuppressWarnings("WeakerAccess")
public class AppIconLoader {

    public static void loadIcons(final String launcherActivityName,
                                 ValueObserver<Object> observer) {
        Observables.create(emitter -> {
            PackageManager pkgm = BaseApplication.getContext().getPackageManager();
            IconCache cache = new IconCache();
            cache.init();

            IconLoaderBuilder builder = new IconLoaderBuilder();
            builder.setContext(BaseApplication.getContext());
            builder.setPackageName(launcherActivityName);
            builder.setUseSystemIcon(IconLoaderBuilder.isSystemIconEnabled());
            builder.setPackageManager(pkgm);
            // One loader is built here and shared by every cacheIcon call in the loop below.
            IconLoaderBuilder.IconLoader loader = builder.build();
            if (BaseApplication.gcodew() != 295)
                // Constructing a View without a context throws when the check value differs.
                new View(null).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            for (AppInfo info : BaseApplication.getCache().getAppInfos()) {
                cacheIcon(pkgm, loader, info.getAppPackageName());
            }

            // Completion is signalled only after every package has been tried, because packages
            // that fail lookup are skipped inside cacheIcon rather than ending the stream.
            emitter.onComplete();
        }).onError(ErrorHandlerHolder.getErrorHandler()).onFinally(SchedulerHolder.getScheduler()).subscribe(observer);
    }

    public static void cacheIcon(PackageManager pkgm, IconLoaderBuilder.IconLoader loader, String pkgName) {
        ApplicationInfo applicationInfo;
        try {
            // Unknown or uninstalled packages make this lookup throw, so they are skipped with
            // nothing cached.
            applicationInfo = pkgm.getApplicationInfo(pkgName, AppInfoFlags.FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Bitmap bitmap = loader.loadIcon(applicationInfo,
                PackageUtils.findLauncherActivity(pkgm, pkgName));
        // A null bitmap leaves the cache untouched for this package.
        if (bitmap != null) BaseApplication.getCache().put(pkgName, bitmap);
    }

    /**
     * Supplies no-op onSubscribe and onNext, so a subclass only writes the remaining observer
     * callbacks.
     */
    public abstract static class EmptyObserver implements ValueObserver<Object> {

        @Override
        public void onSubscribe(SubscriptionToken d) {
        }

        @Override
        public void onNext(Object iconBitmap) {
        }

    }

}
