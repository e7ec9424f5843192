/*
 * Shows or hides an ad view and a background image according to ad-load callbacks. Ads are
 * suppressed when the "remove_ads" item has been purchased or when Globals.isAdScene is false.
 * After a successful load, the background shows under the ad and is not clickable. After a failed
 * load, the ad is hidden and the background becomes clickable instead.
 */
package com.hg.viking;

import android.view.View;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

class AdListener implements com.google.ads.AdListener {
	
    static final String LOG_TAG = "Viking";
    
	ImageView background;
	AdView view;
	
	public AdListener(ImageView bg, AdView view) {
		background = bg;
		this.view = view;
	}
	
	public boolean isAdAllowed() {
		// The purchase lookup only runs when billing is supported; otherwise the decision rests on
		// Globals.isAdScene alone.
		if (InAppBilling.isBillingSupported()) {
			if (InAppBilling.isItemPurchased("remove_ads")) return false;
		}
		return Globals.isAdScene;
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		if (background != null) {
			if (isAdAllowed()) {
				background.setVisibility(View.VISIBLE);
				background.setClickable(false);
				view.setVisibility(View.VISIBLE);
			}
			else {
				background.setVisibility(View.INVISIBLE);
				view.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// The ad is hidden first, so a failed load hides it even when there is no background to
		// swap in.
		view.setVisibility(View.INVISIBLE);
		if (background != null) {
			if (isAdAllowed()) {
				background.setVisibility(View.VISIBLE);
				background.setClickable(true);
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

}
