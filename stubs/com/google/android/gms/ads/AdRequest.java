/*
 * Stand-in for the Mobile Ads request (com.google.android.gms.ads): an empty request, since the
 * stand-in ad views load nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
