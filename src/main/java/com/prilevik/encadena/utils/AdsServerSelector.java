package com.prilevik.encadena.utils;

import android.content.Context;

import com.prilevik.encadena.utils.preferences.Preferences;

/**
 * Reads the ad server list ("B#4#3|I#4#3": groups split by |, each a type letter, B banner or I
 * interstitial, then its server ids in order of preference) and hands its servers out in order.
 * The positions are static, since every caller builds a new selector.
 */
public class AdsServerSelector {

	private static int bannerPosition = 0;
	private static int intersticialPosition = 0;

	private String servers;

	public AdsServerSelector(Context context) {
		servers = Preferences.getDefaultAdsServers(context);
	}

	public int getBannerServer() {
		bannerPosition = 0;
		return getServer("B", bannerPosition);
	}

	public int getNextBannerServer() {
		bannerPosition++;
		return getServer("B", bannerPosition);
	}

	public int getIntersticialServer() {
		intersticialPosition = 0;
		return getServer("I", intersticialPosition);
	}

	public int getNextIntersticialServer() {
		intersticialPosition++;
		return getServer("I", intersticialPosition);
	}

	/**
	 * The server at position in the group of the type, or 0 when there is none.
	 */
	private int getServer(String type, int position) {
		for (String group : servers.split("\\|")) {
			String[] items = group.split("#");
			if (items[0].equals(type) && position + 1 < items.length) {
				try {
					return Integer.parseInt(items[position + 1]);
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
