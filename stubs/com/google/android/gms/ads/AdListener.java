package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK (not served by any registry): the ad events a
 * listener may override.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
