// Stand-in of the ad service's SDK: never loads an ad
package com.google.android.gms.ads;

/**
 * Callbacks of an ad; with no ad loaded none of them is ever called.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
