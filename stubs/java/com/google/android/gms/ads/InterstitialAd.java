// Stand-in of the ad service's SDK: never loads an ad
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full screen ad that is never loaded, so isLoaded stays false and show does nothing.
 */
public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service here: nothing is loaded
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }
}
