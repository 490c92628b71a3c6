/*
 * Supplies Comparator classes for sorting AppInfo lists: one by localized name, and one by last
 * update time that caches each package manager lookup in the instance.
 */
package weltania.stopapp;

import android.content.pm.PackageManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * The two orders of the app list (pref "sp_sort_app_type"): 0 by name, 1 by update time.
 */
public class AppComparators {

    /**
     * By app name, in the order of the device's language.
     */
    public static class NameComparator implements Comparator<AppInfo> {

        /**
         * Made with the default locale when the comparator is built; a later language change needs
         * a new comparator.
         */
        public final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo a, AppInfo b) {
            // String.valueOf turns a null name into "null", so such apps sort as that word instead
            // of throwing.
            return collator.compare(String.valueOf(a.getAppName()), String.valueOf(b.getAppName()));
        }
    }

    /**
     * Most recently installed or updated first. Each app's time is read once from the package
     * manager; a package it doesn't know counts as never updated.
     */
    public static class UpdateTimeComparator implements Comparator<AppInfo> {

        public final Map<String, Long> updateTimes = new HashMap<>();

        @Override
        public int compare(AppInfo a, AppInfo b) {
            // b before a reverses the order, newest first.
            return Long.compare(updateTime(b), updateTime(a));
        }

        public long updateTime(AppInfo app) {
            Long time = updateTimes.get(app.getAppPackageName());
            if (time == null) {
                try {
                    time = BaseApplication.getContext().getPackageManager()
                            .getPackageInfo(app.getAppPackageName(), PackageFlags.APP_FLAGS).lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    // 0 puts unknown packages last in this newest-first order.
                    time = 0L;
                }
                // Cached per instance and never refreshed, so reuse one comparator only within one
                // sort.
                updateTimes.put(app.getAppPackageName(), time);
            }
            return time;
        }
    }
}
