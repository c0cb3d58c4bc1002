/*
 * Stand-in for the Mobile Ads banner view (com.google.android.gms.ads), which no registry here
 * serves. It lets the screens lay out and call the banner; it loads and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad server here: nothing is loaded, the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
