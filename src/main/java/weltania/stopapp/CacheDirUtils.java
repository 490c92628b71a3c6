/*
 * Finds the first external cache directory for a package, creating it and an optional named child
 * directory as needed, and returns null if either cannot be made.
 */
package weltania.stopapp;

import android.os.Environment;

import java.io.File;

public class CacheDirUtils {

    public static File getCacheDir(String packageName, String childCacheDirName) {
        File[] cacheDirs = Environment.buildExternalStorageAppCacheDirs(packageName);

        File cacheDir;
        if (cacheDirs != null && cacheDirs.length > 0) {
            cacheDir = cacheDirs[0];
        } else {
            cacheDir = null;
        }

        if (cacheDir == null || (!cacheDir.isDirectory() && !cacheDir.mkdirs())) {
            return null;
        }

        // A null child name returns the base cache directory itself.
        if (childCacheDirName == null) return cacheDir;

        File childCacheDir = new File(cacheDir, childCacheDirName);
        // mkdir, not mkdirs: a child name with several missing path levels fails here.
        if (!childCacheDir.isDirectory() && !childCacheDir.mkdir()) {
            return null;
        }

        return childCacheDir;
    }
}
