/*
 * Stores and reads the chosen touch menu icon name as a string under the icon key of MA_Pref.
 */
package com.prisatix.socialassistant.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisatix.socialassistant.App;

public class TouchPref implements PrefConstant {

    public static void setIcon(String icon) {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_TOUCH_ICON, icon);
        editor.apply();
    }

    public static String getIcon() {
        SharedPreferences pref = App.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns a1 when no icon has been stored yet.
        return pref.getString(KEY_TOUCH_ICON, "a1");
    }
}
