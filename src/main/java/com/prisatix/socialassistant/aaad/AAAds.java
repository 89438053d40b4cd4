/*
 * Shows ads through the Google Mobile Ads SDK: one shared interstitial plus a banner built into an
 * activity's container view. initInterstitialAds must run first, because both show methods fall
 * back to a plain request (or an immediate callback) while the interstitial is null. After a shown
 * interstitial closes, flagQC drops to 0 and a delayed runnable on the shared handler restores it
 * after AAQCConfig.TIME_LOAD_ADs. Until then, show calls only request a reload. removeCallBack
 * ends that cooldown early.
 */
package com.prisatix.socialassistant.aaad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prisatix.socialassistant.R;

public class AAAds {
    /**
     * Single interstitial reused across calls; each load or show goes through this one instance.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * initialises this class.
     */
    private static Handler handler = new Handler();

    // 1 while an interstitial may be shown; reset after the cooldown by runnable
    private static int flagQC = 1;
    /**
     * Posted with a delay after an interstitial closes; it ends the cooldown by setting flagQC
     * back to 1.
     */
    private static Runnable runnable = () -> {
        flagQC = 1;
    };

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Safe to call repeatedly: the instance is created once, and a call returns early while an ad
     * is already loaded.
     */
    public static void initInterstitialAds(Context context, AAQCListener listener) {
        if (!AAQCConfig.SHOW_AD) return;
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
        }
        // An already-loaded ad keeps its current listener, so a listener passed here is then never
        // called.
        if (mInterstitialAd.isLoaded()) return;
        String adId = mInterstitialAd.getAdUnitId();
        if (adId == null || adId.equals("")) {
            mInterstitialAd.setAdUnitId(AAQCConfig.ADS_INTER_ID);
        }

        // The show methods replace this listener, so the load callback to the listener only fires
        // until the first interstitial is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null) listener.callBack(0, 0);
            }
        });
        requestNewInterstitial();
    }

    /**
     * Only issues a load when nothing is loaded yet, so calling it again after a successful load
     * does nothing.
     */
    private static void requestNewInterstitial() {
        AdRequest adRequest = getAdRequest();
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * With a 30000 ms cooldown, a show right after a close only triggers a reload, and the next ad
     * can appear 30 seconds later.
     */
    public static void showInterstitial() {
        if (mInterstitialAd == null) return;
        if (flagQC == 1) {
            if (mInterstitialAd.isLoaded()) {
                // Replaces the init listener so that closing the ad starts the cooldown; reloads
                // still happen on close.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        flagQC = 0;
                        handler.postDelayed(runnable, AAQCConfig.TIME_LOAD_ADs);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                mInterstitialAd.show();
            } else requestNewInterstitial();
        } else requestNewInterstitial();
    }


    /**
     * The action callback runs exactly once per call: right away when no ad is shown, otherwise
     * only after the ad closes.
     */
    public static void showInterstitialBeforeDoAction(AAQCListener listener) {
        if (mInterstitialAd == null) {
            listener.callBack(0, 0);
            return;
        }
        if (flagQC == 1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        flagQC = 0;
                        handler.postDelayed(runnable, AAQCConfig.TIME_LOAD_ADs);
                        // Runs after the reload request and the cooldown start, so the caller's
                        // action follows the dismissed ad.
                        listener.callBack(0, 0);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                mInterstitialAd.show();
            } else {
                // The callback fires before the reload request, so the action is not held up by
                // loading.
                listener.callBack(0, 0);
                requestNewInterstitial();
            }
        } else {
            listener.callBack(0, 0);
            requestNewInterstitial();
        }
    }

    /**
     * Each call creates a new AdView; the container must exist in the activity's layout as
     * adView_container.
     */
    public static void initBannerAds(Activity context) {
        if (!AAQCConfig.SHOW_AD) return;
        AdView mAdViewBanner = new AdView(context);
        String adId = mAdViewBanner.getAdUnitId();
        if (adId == null || adId.equals("")) {
            mAdViewBanner.setAdSize(AdSize.BANNER);
            mAdViewBanner.setAdUnitId(AAQCConfig.ADS_BANNER_ID);
        }
        RelativeLayout adContainer = context.findViewById(R.id.adView_container);
        // Clearing first means repeated calls leave one banner in the container, not a stack of
        // them.
        adContainer.removeAllViews();
        try {
            adContainer.addView(mAdViewBanner);
        } catch (Exception exception) {
            Log.e("TAG", "Exception: " + exception.getMessage());
        }
        AdRequest adRequest = getAdRequest();
        mAdViewBanner.loadAd(adRequest);
        // Set after loadAd, on the same view; the container only becomes visible once a load
        // succeeds.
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
                adContainer.setVisibility(View.VISIBLE);
            }

            // A closed banner hides the container and loads again with the same request, and it is
            // shown again only when onAdLoaded fires.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adContainer.setVisibility(View.GONE);
                mAdViewBanner.loadAd(adRequest);
            }
        });
    }

    /**
     * Ends any cooldown at once and cancels the pending reset, so the next show call may display
     * an ad.
     */
    public static void removeCallBack() {
        flagQC = 1;
        handler.removeCallbacks(runnable);
    }
}
