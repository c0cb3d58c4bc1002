/*
 * Stand-in for the Mobile Ads banner sizes (com.google.android.gms.ads).
 */
package com.google.android.gms.ads;

public class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
