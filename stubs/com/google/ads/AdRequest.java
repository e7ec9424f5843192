// Stand-in for the ad SDK's AdRequest (com.google.ads, old AdMob SDK). There is no ad network here:
// AdView and InterstitialAd end every request without an ad (ErrorCode.NO_FILL).
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {

    /** Ends a request for the ad without an ad: its listener, as set by then, hears NO_FILL on the main thread. */
    static void answerNoFill(final Ad ad, final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null)
                listener.get().onFailedToReceiveAd(ad, ErrorCode.NO_FILL);
        });
    }

    /**
     * Only NO_FILL exists here, unlike the SDK, which also has NETWORK_ERROR.
     */
    public enum ErrorCode {
        NO_FILL
    }
}
