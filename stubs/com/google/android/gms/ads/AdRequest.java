package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the Google Mobile Ads SDK (not served by any registry). There is no ad server
 * behind it: every request is answered, later and on the main thread, with "no fill".
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Answers the request to whichever listener the ad holds by the time the answer comes. */
    interface ListenerSource {
        AdListener getAdListener();
    }

    void answer(final ListenerSource ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ad.getAdListener() != null) {
                    ad.getAdListener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
