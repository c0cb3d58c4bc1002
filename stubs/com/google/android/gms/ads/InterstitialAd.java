/*
 * Stand-in for the Mobile Ads full-screen ad (com.google.android.gms.ads). There is no ad server
 * here: loading finds no ad, so the listener is not told of one and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
