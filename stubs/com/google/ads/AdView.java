// Stand-in for the ad SDK's AdView (com.google.ads, old AdMob SDK): a plain, empty View. There is no
// ad network: a request gets no ad, and the listener hears so (NO_FILL) on the main thread.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    /**
     * The size and publisher id are ignored, though the SDK's view uses them.
     */
    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(this, () -> listener);
    }

    public void destroy() {
    }
}
