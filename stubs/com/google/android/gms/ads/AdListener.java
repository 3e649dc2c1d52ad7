// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members ActivityAdsBase calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
