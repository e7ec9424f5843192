/*
 * Loads a Google Mobile Ads interstitial when the activity is created and shows it as soon as it
 * arrives. The publisher id comes from the manifest meta-data, onReceiveAd is the only listener
 * callback with a body, and onDestroy stops any load still in progress.
 */
package com.hg.viking;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class InterstitialActivity extends Activity implements AdListener 
{
	private InterstitialAd interstitialAd;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        String publisherID = null;
        try
        {
        	// If the package lookup fails, the exception is swallowed and the ad is created with a
        	// null publisher id.
        	ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        	Bundle bundle = ai.metaData;
        	publisherID = bundle.getString("ADMOB_INTERSTITIAL_PUBLISHER_ID");
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        interstitialAd = new InterstitialAd(this, publisherID);
        AdRequest adRequest = new AdRequest();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Stops a pending request so the ad does not arrive after the activity is gone.
		interstitialAd.stopLoading();
		super.onDestroy();
	}
	
	public void onDismissScreen(Ad ad) 
	{
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
	{
	}

	public void onLeaveApplication(Ad ad) 
	{
	}

	public void onPresentScreen(Ad ad) 
	{
	}

	public void onReceiveAd(Ad ad)
	{
		// Shows the ad only when the callback is for this activity's own interstitial.
		if (ad == interstitialAd)
			interstitialAd.show();
	}
}
