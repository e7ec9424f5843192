// Stand-in for the ad SDK's InterstitialAd (com.google.ads, old AdMob SDK). There is no ad network: a
// request gets no ad, the listener hears so (NO_FILL) on the main thread, and show() has nothing to show.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    private AdListener listener;

    /**
     * The activity and publisher id are ignored, unlike the SDK's interstitial.
     */
    public InterstitialAd(Activity activity, String publisherId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(this, () -> listener);
    }

    public void stopLoading() {
    }

    public void show() {
    }
}
