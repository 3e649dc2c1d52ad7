// Stand-in for Google Play services (a service of the device, not served here): only the members ActivityAdsBase calls; Play services is always there.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
