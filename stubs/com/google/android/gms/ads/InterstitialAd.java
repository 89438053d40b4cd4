// Stand-in for the ad service's full-screen ad (stubs/): it serves no ad, so it never becomes
// loaded and callers go on with their actions at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, so callers never show an ad.
        return false;
    }

    public void show() {
    }
}
