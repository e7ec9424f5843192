// Stand-in for the ad SDK's AdRequest (com.google.ads, old AdMob SDK). There is no ad network here:
// AdView and InterstitialAd end every request without an ad (ErrorCode.NO_FILL).
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL
    }
}
