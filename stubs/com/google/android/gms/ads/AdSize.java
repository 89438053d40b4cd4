// Stand-in for the ad service's AdSize (stubs/).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no width or height, unlike the real BANNER.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
