package weltania.stopapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Icons kept as PNG files, one a package, in the app's external cache dir "icons". Without that
 * dir nothing is kept.
 */
public class IconCache {

    public final File dir;

    public IconCache(Context context) {
        dir = CacheDirUtils.getCacheDir(context.getPackageName(), "icons");
    }

    public Bitmap get(String packageName) {
        if (dir == null) return null;
        File file = new File(dir, packageName + ".png");
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void put(String packageName, Bitmap icon) {
        if (dir == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(dir, packageName + ".png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // not kept; the icon is loaded again next time
        }
    }
}
