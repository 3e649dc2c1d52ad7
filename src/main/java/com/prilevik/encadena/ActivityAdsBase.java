/*
 * Base activity that wraps each screen's content in a relative layout carrying a banner ad, and
 * shows interstitial ads every few resumes. Subclasses pass their content view to getLayout, which
 * creates the layout that banner views are later added to. Ad servers come from AdsServerSelector
 * as numbers, and only server 4 (Google Play Services ads) produces an ad. A load failure or
 * missing Play Services moves on to the selector's next server until it returns 0 or less. Two
 * static counters, shared by every instance in the process, pace interstitials across activities.
 */
package com.prilevik.encadena;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilevik.encadena.constants.AdsConstants;
import com.prilevik.encadena.utils.AdsServerSelector;
import com.prilevik.encadena.utils.preferences.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ActivityAdsBase extends Activity
{
	// If the activity is visible or not.
	private boolean isActivityVisible;
	
	// Root layout holding the content view and the banner.
	private RelativeLayout rl;
	
	// Activities remaining before the next interstitial ad.
	private static int activityRemainingCount = AdsConstants.ADS_INTERSTICIAL_ACTIVITY_FREQUENCY;
	
	// Count of interstitial ads launched.
	private static int interstitialAdCount = 0;
    
	protected RelativeLayout getLayout(View v)
	{
		this.rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(Preferences.getBackgoundColor(this));
		rl.addView(v);
		
		// The banner ad is attached to this layout.
		AdsServerSelector ads = new AdsServerSelector(this); 
		// Must run after rl is assigned above, because a loaded AdMob banner is added to rl.
		showBannerAd(ads.getBannerServer());
		
		return rl;
	}
    
    private void addAdMobAdView() 
    {
    	final AdView adView = new AdView(this);
    	adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    	adView.setAdSize(AdSize.BANNER);
    	AdRequest adRequest = new AdRequest.Builder()
    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    		.addTestDevice("YOUR_TEST_DEVICE_ID")
    		.build();

    	// Add adView
    	adView.setAdListener(new AdListener() {
    		@Override
    		public void onAdLoaded() {
    			super.onAdLoaded();
    			adView.setVisibility(View.GONE);
    			adView.setVisibility(View.VISIBLE);
    		}
			
    		@Override
    	    public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			// The failed banner leaves the layout, and the next banner server takes its place;
    			// the chain stops when the selector returns 0 or less.
    			rl.removeView(adView);
    			showNextBannerAd();
    		}
		});
    	adView.loadAd(adRequest);
    	adView.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
								                RelativeLayout.LayoutParams.WRAP_CONTENT,
								                RelativeLayout.LayoutParams.WRAP_CONTENT);

    	// Add to bottom, centered.
    	p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	p.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// Added after the content view, so the banner is drawn over the bottom of the content.
    	this.rl.addView(adView, p);
    }
    
    private void interstitialShowed()
    {
    	// The countdown restarts only here, after an interstitial is really shown, not when one is
    	// requested.
    	activityRemainingCount = AdsConstants.ADS_INTERSTICIAL_ACTIVITY_FREQUENCY;
    	interstitialAdCount++;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        this.isActivityVisible = true;
        // Counts resumes across all subclasses. With a frequency of 3, the third resume brings the
        // counter to 0 and requests an interstitial. If none is shown, the counter keeps falling
        // below 0, so every later resume tries again until interstitialAdCount reaches the
        // maximum.
        activityRemainingCount--;
        if ((activityRemainingCount <= 0) && (interstitialAdCount < AdsConstants.ADS_INTERSTICIAL_MAX_COUNT))
        {
        	AdsServerSelector ads = new AdsServerSelector(this);
        	showIntersticialAd(ads.getIntersticialServer());
        }
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// The interstitial listener reads this flag, so an ad that finishes loading after the
    	// activity leaves the screen is neither shown nor counted.
    	this.isActivityVisible = false;
    }
    
    private void showNextBannerAd()
    {
    	AdsServerSelector ads = new AdsServerSelector(this); 
    	int adServer = ads.getNextBannerServer();

    	// A server of 0 or less ends the fallback chain without showing anything.
    	if (adServer > 0)
    	{
    		showBannerAd(adServer);
    	}
    }
    
    private void showBannerAd(int adServer)
    {
    	// Server 4 is the only handled case; any other value shows no banner and does not try the
    	// next server.
    	switch (adServer)
    	{
    		// AdMob
    		case 4:
        		if (checkGooglePlayServices())
        		{
        			addAdMobAdView();
        		}
        		else
        		{
            		showNextBannerAd();
        		}
    			break;
    			
    		default:
    			break;
    	}
    }
    
    private void showNextIntersticialAd()
    {
    	AdsServerSelector ads = new AdsServerSelector(this); 
    	int adServer = ads.getNextIntersticialServer();

    	if (adServer > 0)
    	{
    		showIntersticialAd(adServer);
    	}
    }
    
    private void showIntersticialAd(int adServer)
    {
		switch (adServer)
		{
			// AdMob
			case 4:
				if (checkGooglePlayServices())
        		{
        			// Create an interstitial ad.
        			final InterstitialAd interstitial = new InterstitialAd(this);
        			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        			AdRequest adRequest = new AdRequest.Builder()
        				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        				.addTestDevice("YOUR_TEST_DEVICE_ID")
        				.build();
        			interstitial.setAdListener(new AdListener() {
        				@Override
        			    public void onAdLoaded() {
        			    	if (isActivityVisible)
        			    	{
        			    		interstitial.show();
        			    		interstitialShowed();
        			    	}
        			    }
        				
        				@Override
        				public void onAdFailedToLoad(int errorCode) {
        		    		// A failed load counts nothing and leaves the resume counter unreset,
        		    		// then tries the selector's next interstitial server.
        		    		showNextIntersticialAd();
        				}
					});
        			interstitial.loadAd(adRequest);
        		}
        		else
        		{
            		showNextIntersticialAd();
        		}
    			break;
    			
    		default:
    			break;
		}
    }
    
    private boolean checkGooglePlayServices() {
    	boolean googlePlayServicesAvailable = true;
    	
    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Only SUCCESS counts as available. A user-recoverable error also shows the Play Services
        // error dialog, but the method still returns false, so the caller moves on to the next
        // server.
        if (status!= ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
            }
            googlePlayServicesAvailable = false;
        }
        
        return googlePlayServicesAvailable;
    }
}
