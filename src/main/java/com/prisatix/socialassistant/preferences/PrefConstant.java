/*
 * Preference file name and keys shared by ServicePref and TouchPref.
 */
package com.prisatix.socialassistant.preferences;

public interface PrefConstant {
    String PREF_NAME = "MA_Pref";
    // Service
    String KEY_SERVICE_ENABLE = "service";
    // Touch menu icon
    String KEY_TOUCH_ICON = "icon";
}
