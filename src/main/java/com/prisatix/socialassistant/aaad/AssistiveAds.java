/*
 * A second ad helper that uses the "OUT" ad unit IDs: it places a banner inside a given view and
 * shows an interstitial that is rationed by a counter. Every call to requestNewInterstitial
 * advances times through 0, 1, 2 and back to 0, whether or not a load is actually issued.
 * showInterstitialAfterThreeTimes shows the ad only when times is 1, and its callback always ends
 * up running. It reuses AAAds.getAdRequest but keeps its own interstitial, separate from the one
 * in AAAds.
 */
package com.prisatix.socialassistant.aaad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prisatix.socialassistant.R;

public class AssistiveAds {
    /**
     * Separate from AAAds' interstitial; null until initInterstitialAds runs with ads enabled.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Looks up adView_container inside the given view rather than an activity, so it works for any
     * inflated layout.
     */
    public static void initBannerAds(Context context, View view) {

        if (!AAQCConfig.SHOW_AD) return;
        AdView mAdViewBanner = new AdView(context);
        String adId = mAdViewBanner.getAdUnitId();
        if (adId == null || adId.equals("")) {
            mAdViewBanner.setAdSize(AdSize.BANNER);
            mAdViewBanner.setAdUnitId(AAQCConfig.ADS_BANNER_OUT_ID);
        }
        RelativeLayout adContainer = view.findViewById(R.id.adView_container);
        // Cleared before adding so a repeated call keeps one banner in the container.
        adContainer.removeAllViews();
        try {
            adContainer.addView(mAdViewBanner);
        } catch (Exception exception) {
            Log.e("TAG", "Exception: " + exception.getMessage());
        }
        AdRequest adRequest = AAAds.getAdRequest();
        mAdViewBanner.loadAd(adRequest);
        mAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adContainer.removeAllViews();
                try {
                    adContainer.addView(mAdViewBanner);
                } catch (Exception exception) {
                    Log.e("TAG", "Exception: " + exception.getMessage());
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("TAG", "onAdLoaded: banner");
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adContainer.setVisibility(View.GONE);
                mAdViewBanner.loadAd(adRequest);
            }
        });
    }

    /**
     * Its own request call advances times, so after this init runs once, times is 1 and the first
     * show call displays a loaded ad.
     */
    public static void initInterstitialAds(Context context) {
        if (!AAQCConfig.SHOW_AD) return;
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
        }
        if (mInterstitialAd.isLoaded()) return;
        String adId = mInterstitialAd.getAdUnitId();
        if (adId == null || adId.equals("")) {
            mInterstitialAd.setAdUnitId(AAQCConfig.ADS_INTER_OUT_ID);
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The counter advances even when a loaded ad makes the load a no-op, so every call counts as
     * one step.
     */
    private static void requestNewInterstitial() {
        AdRequest adRequest = AAAds.getAdRequest();
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(adRequest);
        }
        times++;
        // Wraps at 3: the sequence goes 0→1→2→0, so the value 1 comes around once every three
        // calls.
        if (times == 3) {
            times = 0;
        }
    }

    // cycles 0..2 on every request; an interstitial is only shown when it is 1
    private static int times = 0;

    /**
     * Trace from times=1: the ad shows and closing it sets times to 2, the next call sets it to 0,
     * the next to 1, and the call after that shows again.
     */
    public static void showInterstitialAfterThreeTimes(AAQCListener listener) {
        if (mInterstitialAd == null) {
            listener.callBack(0, 0);
            return;
        }
        // If the ad is not loaded when times is 1, this turn is lost: the request moves times to 2
        // and nothing is shown.
        if (times == 1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        // Called after the reload request has already advanced the counter, so the
                        // caller's action follows the dismissed ad.
                        listener.callBack(0, 0);
                    }
                });
                mInterstitialAd.show();
            } else {
                // The caller continues at once; the reload request still advances the counter.
                listener.callBack(0, 0);
                requestNewInterstitial();
            }
        } else {
            listener.callBack(0, 0);
            requestNewInterstitial();
        }
    }
}
