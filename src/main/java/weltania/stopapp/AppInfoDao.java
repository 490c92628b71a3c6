/*
 * Stores and reads per-app records (package name, label, icon, enabled flag and system flag) in
 * the SQLite table table_appInfo, using one writable database opened in the constructor. Icons are
 * turned into bytes by ImageUtils on write and back into a Bitmap on read. The enabled flag is
 * kept as an integer, and only 1 reads as enabled. Each query closes its cursor before returning,
 * and package name is the value every lookup, update and delete matches on.
 */
package weltania.stopapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.bean.AppInfo;

public class AppInfoDao {

    /**
     * Opened once in the constructor and used by every method of this instance.
     */
    public final SQLiteDatabase db;

    public AppInfoDao(Context context) {
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(context);
        // getWritableDatabase lets the helper create or upgrade the schema on first use.
        db = dbHelper.getWritableDatabase();

    }

    /**
     * 查询所有
     *
     * @return appListNew
     */
    public List<AppInfo> findAll() {
        // There is no ORDER BY, so the row order is whatever SQLite returns.
        Cursor cursor = db.rawQuery("SELECT * FROM table_appInfo", null);
        List<AppInfo> appListNew = new ArrayList<>();
        try {
            // Walks from the last row back to the first, so the list is the reverse of the cursor
            // order, e.g. rows A, B, C come back as C, B, A; an empty table gives an empty list.
            if (!cursor.moveToLast()) {
                return appListNew;
            }
            do {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppPackageName(cursor.getString(cursor.getColumnIndex("appPackageName")));

                appInfo.setAppName(cursor.getString(cursor.getColumnIndex("appName")));

                appInfo.setAppIcon(ImageUtils.toBitmap(cursor.getBlob(cursor.getColumnIndex("appIcon"))));

                // Any stored value other than 1 reads as disabled.
                appInfo.setEnable(cursor.getInt(cursor.getColumnIndex("isEnable")) == 1);

                appInfo.setSystemApp(cursor.getInt(cursor.getColumnIndex("isSystemApp")));

                appListNew.add(appInfo);

            } while (cursor.moveToPrevious());

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return appListNew;
    }

    /**
     * 插入app数据
     *
     * @param appInfo
     */
    public void insert(AppInfo appInfo) {

        // A record without an icon is skipped without error, so no row is written for it.
        if (appInfo.getAppIcon() == null) return;

        ContentValues cv = new ContentValues();
        cv.put("appPackageName", appInfo.getAppPackageName());
        cv.put("appName", appInfo.getAppName());
        cv.put("appIcon", ImageUtils.toBytes(appInfo.getAppIcon()));
        // ContentValues stores a Boolean as 1 or 0, which matches the == 1 check used when
        // reading.
        cv.put("isEnable", appInfo.isEnable());
        cv.put("isSystemApp", appInfo.isSystemApp());
        // No check is made for an existing row with the same package name before inserting.
        db.insert("table_appInfo", null, cv); // 返回值: 新添数据在数据库中的行号
    }


    /**
     * Removes every row with that package name, not just the first.
     */
    public void deleteByPackageName(String appPackageName) {
        String sql = "DELETE FROM table_appInfo where appPackageName = ?";
        db.execSQL(sql, new Object[]{appPackageName});
    }

    public void deleteAll() {
        String sql = "DELETE FROM table_appInfo";
        db.execSQL(sql);
    }


    /**
     * 查询所有
     *
     * @return appListNew
     */
    public List<AppInfo> findEnableStates() {
	    // Lighter read than findAll: it fills only the package name and enabled flag, skips icon
	    // decoding, and keeps the same last-to-first order.
	    Cursor cursor = db.rawQuery("SELECT * FROM table_appInfo", null);
		List<AppInfo> appListNew = new ArrayList<>();
		try {
			if (!cursor.moveToLast()) {
				return appListNew;
			}
			do {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppPackageName(cursor.getString(cursor.getColumnIndex("appPackageName")));
				appInfo.setEnable(cursor.getInt(cursor.getColumnIndex("isEnable")) == 1);
				appListNew.add(appInfo);

			} while (cursor.moveToPrevious());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return appListNew;
	}


    public AppInfo findAppInfo(String appPackageName) {
        // A null column list selects all columns, and the package name is bound as a parameter.
        Cursor cursor = db.query("table_appInfo", null, "appPackageName = ?", new String[]{appPackageName}, null, null, null);
        if (cursor == null) {
            return null;
        }
        AppInfo appInfo = null;
        try {
            // Only the first matching row is read; if there is no match, null is returned.
            if (cursor.getCount() > 0 && cursor.moveToPosition(0)) {
                appInfo = new AppInfo();
                appInfo.setAppPackageName(cursor.getString(cursor.getColumnIndex("appPackageName")));

                appInfo.setAppName(cursor.getString(cursor.getColumnIndex("appName")));

                appInfo.setAppIcon(ImageUtils.toBitmap(cursor.getBlob(cursor.getColumnIndex("appIcon"))));

                appInfo.setEnable(cursor.getInt(cursor.getColumnIndex("isEnable")) == 1);

                appInfo.setSystemApp(cursor.getInt(cursor.getColumnIndex("isSystemApp")));

            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return appInfo;
    }

    /**
     * A null icon leaves the row unchanged; if no row matches, the update changes nothing.
     */
    public void updateIcon(String appPackageName,Bitmap icon) {

        if (icon == null) return;

        ContentValues values = new ContentValues();
        values.put("appIcon", ImageUtils.toBytes(icon));
        String whereClause = "appPackageName=?";
        String[] whereArgs = {appPackageName};
        db.update("table_appInfo", values, whereClause, whereArgs);
    }



    /**
     * Returns true when at least one row has the package name; if the query throws, the exception
     * is caught and false is returned.
     */
    public boolean contains(String appPackageName) {
		boolean found = false;
		Cursor cursor = null;
		try {
			cursor = db.query("table_appInfo", null, "appPackageName = ?", new String[]{appPackageName}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				found= true;

			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return found;
	}


    /**
     * The value is written as given, so only 1 later reads back as enabled; any exception is
     * caught here and not passed on.
     */
    public void updateEnable(String appPackageName, int isEnable) {
        try {
            ContentValues values = new ContentValues();
            values.put("isEnable", isEnable);
            String whereClause = "appPackageName=?";
            String[] whereArgs = {appPackageName};
            db.update("table_appInfo", values, whereClause, whereArgs);
        } catch (Exception e) {
        }
    }


}
