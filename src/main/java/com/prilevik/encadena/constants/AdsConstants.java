package com.prilevik.encadena.constants;

public class AdsConstants
{
	// Resumes between interstitial ads: the third resume requests one.
	public static final int ADS_INTERSTICIAL_ACTIVITY_FREQUENCY = 3;
	// Interstitial ads shown at most in one run.
	public static final int ADS_INTERSTICIAL_MAX_COUNT = 3;
}
