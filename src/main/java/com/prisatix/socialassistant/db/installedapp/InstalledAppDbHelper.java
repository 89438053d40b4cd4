/*
 * Creates the single table the first time the database is opened. The schema is at version 1, and
 * onUpgrade makes no changes.
 */
package com.prisatix.socialassistant.db.installedapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisatix.socialassistant.db.DbConstant;

/**
 * One row per installed package that was added to the assistant or given a password.
 */
public class InstalledAppDbHelper extends SQLiteOpenHelper implements DbConstant {
    private static final String DATABASE_NAME = "ia.db";
    private static final int DATABASE_VERSION = 1;

    public InstalledAppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The password defaults to the empty string, which callers read as no lock, and the
        // assistant flag defaults to NO, so a row can be inserted with only its package name.
        db.execSQL("CREATE TABLE " + TABLE_IA + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PACKAGE_NAME + " TEXT NOT NULL, " + PASSWORD_IA + " TEXT NOT NULL DEFAULT '', "
                + ASSISTANT_IA + " INTEGER NOT NULL DEFAULT " + NO + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
