/*
 * Turns a country ISO code into a display name and into a flag drawable id. The name comes from
 * matching the code in the listValues resource array and taking the listNames entry at the same
 * index.
 */
package com.prilevik.encadena.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.prilevik.virus2.R;

public class CountryUtils {

	@SuppressLint("DefaultLocale")
	public static String getCountryName(Context context, String countryISOCode) {

		String result = "";
		try {

			Boolean found = false;
			int selectedIndex = -1;
			int i = 0;
			String[] names = context.getResources().getStringArray(
					R.array.listNames);
			String[] values = context.getResources().getStringArray(
					R.array.listValues);

			while (i < values.length && !found) {
				String item = values[i];
				selectedIndex = i;
				// The code is upper-cased before comparing, so "es" matches "ES". A null code
				// throws here and the method returns "".
				found = item.equals(countryISOCode.toUpperCase());
				i++;
			}

			if (found) {
				result = names[selectedIndex];
			}

		} catch (Exception ex) {
			result = "";
		}

		return result;
	}

	public static int getCountryFlag(Context context, String countryISOCode) {
		int result = -1;

		try {

			// getIdentifier returns 0 when no drawable named flag_<code> exists, so -1 appears
			// only if the lookup throws.
			result = context.getResources().getIdentifier(
					"drawable/flag_" + countryISOCode, null,
					context.getPackageName());

		} catch (Exception ex) {
			// do nothing
		}

		return result;
	}

}
