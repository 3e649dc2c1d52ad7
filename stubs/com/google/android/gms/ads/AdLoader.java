// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members ActivityAdsBase calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports a load to the listener on the main thread, as the SDK does: loaded when the device has
 * a connected network, else failed with a network error. No ad is fetched.
 */
final class AdLoader {

	static final int ERROR_CODE_NETWORK_ERROR = 2;

	@SuppressWarnings("deprecation")
	static void load(Context context, final AdListener listener) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		final boolean connected = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (connected)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
