/*
 * Constants shared by both ad helpers: an on/off switch, the interstitial cooldown, and ad unit
 * IDs.
 */
package com.prisatix.socialassistant.aaad;

public class AAQCConfig {


    static boolean SHOW_AD = true;


    /**
     * Cooldown in milliseconds: 30000 keeps AAAds interstitials off for 30 seconds after one
     * closes.
     */
    static final int TIME_LOAD_ADs = 30000;


    static final String ADS_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    static final String ADS_INTER_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    static final String ADS_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    static final String ADS_INTER_ID_TEST = "ca-app-pub-3940256099942544/1033173712";

    static final String ADS_BANNER_OUT_ID = "YOUR_BANNER_OUT_AD_UNIT_ID";
    static final String ADS_INTER_OUT_ID = "YOUR_INTERSTITIAL_OUT_AD_UNIT_ID";


    public static final String GA = "";
}
