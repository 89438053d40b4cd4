/*
 * Reads and updates rows of the FA table in the bundled database, turning each row into a FreeApp.
 * Every public method opens the database, runs one query or update, and closes it again, so the
 * database field holds a live connection only during a call. The read methods share the same row
 * mapping: columns are taken by position from SELECT *, which ties the code to the table's column
 * order. Listing, paging, assistant filtering and name search each return a new list that is empty
 * when nothing matches.
 */
package com.prisatix.socialassistant.db.freeapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.model.FreeApp;

import java.util.ArrayList;
import java.util.List;

public class FreeAppDAO implements DbConstant {
    /**
     * Created in the constructor; its getWritableDatabase is used for reads as well as writes.
     */
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public FreeAppDAO(Context context) {
        dbHelper = new FreeAppDbHelper(context);
    }

    private void openDb() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Skips the close when no database has been opened yet; after a close, the next openDb call
     * has the helper reopen the database.
     */
    private void closeDb() {
        if (database != null) {
            database.close();
        }
    }

    public List<FreeApp> getAllFreeApps() {
        openDb();

        List<FreeApp> freeApps = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_FA;
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FreeApp app = new FreeApp();
            // Indexes 0 to 6 map id, name, icon, url, required_desktop, assistant and password, in
            // that column order.
            app.setId(cursor.getInt(0));
            app.setName(cursor.getString(1));
            app.setIc(cursor.getString(2));
            app.setUrl(cursor.getString(3));
            app.setRequired_desktop(cursor.getInt(4));
            app.setAssistant(cursor.getInt(5));
            app.setPassword(cursor.getString(6));
            freeApps.add(app);
            cursor.moveToNext();
        }

        cursor.close();
        closeDb();

        return freeApps;
    }

    public List<FreeApp> getFreeApps(int offset) {
        openDb();

        List<FreeApp> freeApps = new ArrayList<>();
        // Returns a page of at most 20 rows; offset 40 skips 40 rows and yields the 41st through
        // 60th.
        String sql = "SELECT * FROM " + TABLE_FA + " LIMIT 20 OFFSET " + offset;
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FreeApp app = new FreeApp();
            app.setId(cursor.getInt(0));
            app.setName(cursor.getString(1));
            app.setIc(cursor.getString(2));
            app.setUrl(cursor.getString(3));
            app.setRequired_desktop(cursor.getInt(4));
            app.setAssistant(cursor.getInt(5));
            app.setPassword(cursor.getString(6));
            freeApps.add(app);
            cursor.moveToNext();
        }

        cursor.close();
        closeDb();

        return freeApps;
    }

    public List<FreeApp> getFreeAppsInAssistant() {
        openDb();

        List<FreeApp> freeApps = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_FA + " WHERE " +
                ASSISTANT_FA + " = " + YES;
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FreeApp app = new FreeApp();
            app.setId(cursor.getInt(0));
            app.setName(cursor.getString(1));
            app.setIc(cursor.getString(2));
            app.setUrl(cursor.getString(3));
            app.setRequired_desktop(cursor.getInt(4));
            app.setAssistant(cursor.getInt(5));
            app.setPassword(cursor.getString(6));
            freeApps.add(app);
            cursor.moveToNext();
        }

        cursor.close();
        closeDb();

        return freeApps;
    }

    public void setAssistant(int appId, int assistant) {
        openDb();

        ContentValues values = new ContentValues();
        values.put(ASSISTANT_FA, assistant);
        // The id is passed as a text bind argument; if no row has it, nothing is updated.
        database.update(TABLE_FA, values, ID + "=?", new String[]{appId + ""});

        closeDb();
    }

    public void setPassword(int appId, String password) {
        openDb();

        ContentValues values = new ContentValues();
        values.put(PASSWORD_FA, password);
        database.update(TABLE_FA, values, ID + "=?", new String[]{appId + ""});

        closeDb();
    }

    public List<FreeApp> searchFreeApp(String key, int offset) {
        openDb();

        List<FreeApp> freeApps = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_FA + " WHERE " + NAME + " LIKE ?" +
                " LIMIT 20 OFFSET " + offset;
        // The key is bound rather than concatenated, and wrapped in % so any name containing it
        // matches; a null key becomes the text null.
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + key + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FreeApp app = new FreeApp();
            app.setId(cursor.getInt(0));
            app.setName(cursor.getString(1));
            app.setIc(cursor.getString(2));
            app.setUrl(cursor.getString(3));
            app.setRequired_desktop(cursor.getInt(4));
            app.setAssistant(cursor.getInt(5));
            app.setPassword(cursor.getString(6));
            freeApps.add(app);
            cursor.moveToNext();
        }

        cursor.close();
        closeDb();

        return freeApps;
    }
}
