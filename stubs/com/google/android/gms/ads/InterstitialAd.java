package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Google Mobile Ads SDK (not served by any registry): a full-screen ad that
 * never loads, since every request is answered with "no fill".
 */
public class InterstitialAd implements AdRequest.ListenerSource {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        request.answer(this);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void show() {
        Log.w("InterstitialAd", "No ad loaded for " + adUnitId);
    }
}
