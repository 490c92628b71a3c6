/*
 * Creates the SQLite file app_info.db at version 1 with one table of chosen apps, each row holding
 * a package name, a label, icon bytes and two integer flags; callers reach the database through
 * the SQLiteOpenHelper it extends.
 */
package weltania.stopapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of the apps the user chose, with its one table, table_appInfo.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        super(context, "app_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_appInfo (appPackageName TEXT, appName TEXT, appIcon BLOB,"
                + " isEnable INTEGER, isSystemApp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
