/*
 * Opens the prepackaged fa.db database through SQLiteAssetHelper, which supplies it from the app's
 * assets, at schema version 1.
 */
package com.prisatix.socialassistant.db.freeapp;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class FreeAppDbHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "fa.db";
    private static final int DATABASE_VERSION = 1;

    public FreeAppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
