/*
 * Reads and writes the game's settings through two stores. The default SharedPreferences holds
 * user-facing options such as practice mode, motion, sound, alias and country. A private file,
 * EncadenaPrefsFile, holds the ranking data and ad server values written by saveConfigValue. Each
 * getter supplies its own default when a key is absent, and the numeric motion options are stored
 * as strings and parsed, falling back to 1 on bad text. The user country falls back from the saved
 * value to the SIM country and then to the device language.
 */
package com.prilevik.encadena.utils.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.virus2.R;

import java.util.Locale;

public class Preferences {

	public static boolean isPracticeMode(Context context) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preference.getBoolean("PracticeMode", false);

	}

	public static int motionControl(Context context) {

		int returnValue = 1;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// The text is parsed as a long and cast to int, e.g. "2" gives 2; empty or non-numeric
			// text gives 1.
			returnValue = (int) Long.parseLong(prefs.getString(
					"MotionControl", "1"));
		} catch (Exception e) {
			returnValue = 1;
		}
		return returnValue;
	}

	public static float motionSensivility(Context context) {

		float returnValue = 1;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// E.g. "0.5" gives 0.5f; unparsable text gives 1.
			returnValue = Float.parseFloat(prefs.getString(
					"MotionSensivity", "1"));
		} catch (Exception e) {
			returnValue = 1;
		}

		return returnValue;
	}

	public static boolean isBackGroundMusicEnabled(Context context) {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preference.getBoolean("BackgroundMusic", true);
	}

	public static boolean isSoundFXEnabled(Context context) {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preference.getBoolean("SoundFX", true);
	}

	public static boolean isBackgoundTextureEnabled(Context context) {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preference.getBoolean("BackgoundTexture", false);

	}

	public static int getBackgoundColor(Context context) {
		int colorValue = ColorConstants.BLUE_LIGHT;

		return colorValue;
	}

	public static String getUserAlias(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String playerName = preferences.getString("UserAlias", "");

		// An empty alias is replaced by the app name, so the result is never empty.
		if ("".equals(playerName)) {
			playerName = context.getString(R.string.app_name);
		}
		return playerName;
	}

	@SuppressLint("DefaultLocale")
	public static String getDefaultUserCountry(Context context) {
		String result = "";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM's ISO code is upper-cased, e.g. "es" becomes "ES". Without a SIM country the
		// result is "", and the device language code is used instead, e.g. "en" becomes "EN".
		result = tm.getSimCountryIso().toUpperCase();

		if ("".equals(result)) {
			result = Locale.getDefault().getLanguage().toUpperCase();
		}

		return result;
	}

	public static String getUserCountry(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String playerCountry = preferences.getString("UserCountry", "");

		if ("".equals(playerCountry)) {
			playerCountry = getDefaultUserCountry(context);
		}
		return playerCountry;
	}

	/**
	 * Written to EncadenaPrefsFile, while isAutoUpdateRanking below reads the default store.
	 */
	public static void setGlobalRanking(Context context, String globalRanking) {
		Preferences.saveConfigValue(context, "GlobalRanking",
				globalRanking);
	}

	public static boolean isAutoUpdateRanking(Context context) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preference.getBoolean("AutoUpdateRanking", true);
	}

	public static String getGlobalRanking(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"EncadenaPrefsFile", Context.MODE_PRIVATE);
		return prefs.getString("GlobalRanking", "");
	}

	public static void setRankingLastUpdate(Context context, long lastDate) {

		// The time is kept as decimal text, e.g. 12345 becomes "12345", and getRankingLastUpdate
		// parses it back.
		String txtTime = String.valueOf(lastDate);

		saveConfigValue(context, "RankingLastUpdate", txtTime);
	}

	public static long getRankingLastUpdate(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"EncadenaPrefsFile", Context.MODE_PRIVATE);

		String txtTime = prefs.getString("RankingLastUpdate", "0");

		// Text that is not a number throws NumberFormatException to the caller, since there is no
		// catch here. A missing key reads as 0.
		long result = Long.parseLong(txtTime);

		return result;
	}

	public static String getDefaultAdsServers(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"EncadenaPrefsFile", Context.MODE_PRIVATE);

		String result = prefs.getString("DefaultAdsServers",
				"");

		if ("".equals(result)) {
			// This fallback is used when nothing has been saved or the saved value is empty.
			result = "B#4#3|I#4#3";
		}

		return result;
	}

	public static void saveConfigValue(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				"EncadenaPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, blocking the calling thread until the file is saved.
		editor.commit();
	}

	public static void saveConfigValue(Context context, String key,
			int intValue, boolean practiceMode) {
		// In practice mode nothing is written, so practice results never overwrite stored
		// integers.
		if (!practiceMode) {
			SharedPreferences settings = context.getSharedPreferences(
					"EncadenaPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, intValue);
			editor.commit();
		}
	}
}
