/*
 * Stand-in for the Mobile Ads listener (com.google.android.gms.ads): the callbacks the screens
 * override. The stand-in ads never load, so they are never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
