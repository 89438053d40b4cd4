/*
 * Static read and write access to flags in the private MA_Pref preference file, reached through
 * App.getApp().
 */
package com.prisatix.socialassistant.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisatix.socialassistant.App;

public class ServicePref implements PrefConstant {

    public static void setEnable(boolean enable) {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SERVICE_ENABLE, enable);
        // apply updates the in-memory value at once and saves to disk asynchronously.
        editor.apply();
    }

    public static boolean isEnable() {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the service counts as enabled until setEnable(false) is stored.
        return pref.getBoolean(KEY_SERVICE_ENABLE, true);
    }

    public static void setCheckSelf(boolean enable) {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The key check is a literal here and in getCheck, which returns false until this method
        // is called.
        editor.putBoolean("check", enable);
        editor.apply();
    }

    public static boolean getCheck() {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("check", false);
    }
}
