/*
 * Stores per-package settings in the IA table: an assistant flag and a password, keyed by package
 * name. Each method opens the database, does one insert, update, lookup or count, and closes it
 * again. Lookups return false or an empty string when the package has no row.
 */
package com.prisatix.socialassistant.db.installedapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisatix.socialassistant.db.DbConstant;

public class InstalledAppDAO implements DbConstant {
    private InstalledAppDbHelper dbHelper;
    private SQLiteDatabase database;

    public InstalledAppDAO(Context context) {
        dbHelper = new InstalledAppDbHelper(context);
    }

    private void openDb() {
        database = dbHelper.getWritableDatabase();
    }

    private void closeDb() {
        if (database != null) {
            database.close();
        }
    }

    public void addAppToDb(String packageName, String password, int assistant) {
        openDb();

        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        values.put(PASSWORD_IA, password);
        values.put(ASSISTANT_IA, assistant);

        // No existence check is made here; isAppExist reports whether a row is already present.
        // The id returned by insert is discarded.
        database.insert(TABLE_IA, null, values);

        closeDb();
    }

    public void updateAssistant(String packageName, int assistant) {
        openDb();

        ContentValues values = new ContentValues();
        values.put(ASSISTANT_IA, assistant);

        // Changes every row with this package name; an unknown package leaves the table unchanged.
        database.update(TABLE_IA, values, PACKAGE_NAME + "=?", new String[]{packageName});

        closeDb();
    }

    public void updatePassword(String packageName, String password) {
        openDb();

        ContentValues values = new ContentValues();
        values.put(PASSWORD_IA, password);

        database.update(TABLE_IA, values, PACKAGE_NAME + "=?", new String[]{packageName});

        closeDb();
    }

    public boolean isAssistant(String packageName) {
        openDb();

        // Stays 0 when no row matches or the query throws, so both cases read as false.
        int result = 0;
        String sql = "SELECT " + ASSISTANT_IA + " FROM " + TABLE_IA +
                " WHERE " + PACKAGE_NAME + " =?";
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, new String[]{packageName});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception: " + e.getMessage());
        }

        closeDb();

        // Any nonzero stored value counts as true, not only YES.
        return (result != 0);
    }

    public String getPassword(String packageName) {
        openDb();

        String password = "";
        String sql = "SELECT " + PASSWORD_IA + " FROM " + TABLE_IA +
                " WHERE " + PACKAGE_NAME + " =?";
        Cursor cursor = database.rawQuery(sql, new String[]{packageName});
        if (cursor != null && cursor.moveToFirst()) {
            // A NULL password column gives null here rather than the empty default.
            password = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        closeDb();

        return password;
    }

    public boolean isAppExist(String packageName) {
        openDb();

        String sql = "SELECT * FROM " + TABLE_IA +
                " WHERE " + PACKAGE_NAME + " =?";
        Cursor cursor = database.rawQuery(sql, new String[]{packageName});
        // True when at least one row has this package name.
        boolean hasAppInDb = (cursor != null && cursor.moveToFirst());

        if (cursor != null) {
            cursor.close();
        }

        closeDb();

        return hasAppInDb;
    }

    public long getCountAppHasPw() {
        openDb();

        // Counts rows whose password is not empty; rows with NULL passwords are also excluded,
        // since a comparison with NULL is never true.
        String selection = PASSWORD_IA + "!=''";
        long result = DatabaseUtils.queryNumEntries(database, TABLE_IA, selection);

        closeDb();

        return result;
    }
}
