package com.prilevik.encadena;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prilevik.encadena.services.BackgroundSoundService;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.utils.CountryUtils;
import com.prilevik.encadena.utils.preferences.Preferences;
import com.prilevik.virus2.R;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * This is the song playing background.
	 */
	private BackgroundSoundService mService;
	private boolean mBound = false;
	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			BackgroundSoundService.LocalBinder binder = (BackgroundSoundService.LocalBinder) service;
			// Music starts as soon as the binding is made, whether the bind came from onStart or
			// from a preference change.
			mService = binder.getService();
			mBound = true;
			mService.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		
		// We start/stop the audio of the game.
		if (Preferences.isBackGroundMusicEnabled(this)) {
			// Bind to LocalService
			Intent intent = new Intent(this, BackgroundSoundService.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Unbinds only when bound, because unbinding a connection that is not bound throws
		// IllegalArgumentException.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		setPreferencesProperties();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// These keys must match the names stored by R.xml.preferences and read by Preferences.
		if (key.equals("BackgroundMusic")) {
			// We start/stop the audio of the game.
			if (Preferences.isBackGroundMusicEnabled(this)) {
				// Bind to LocalService
				Intent intent = new Intent(this, BackgroundSoundService.class);
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			} else if (mBound) {
				unbindService(mConnection);
				mBound = false;
			}
		}
		// The cached background is recycled and rebuilt at screen size with the new color, so
		// later BackgroundGame.getBitmap calls return the new one.
		if (key.equals("BackgoundColor")) {
			// The background color has changed. We change the background preview.
			// We clean the previous one.
			BackgroundGame.recycle();
			// We need the screen size to set properties depending on them
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			WindowManager mWindowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
			int screenW = mDisplayMetrics.widthPixels;
			int screenH = mDisplayMetrics.heightPixels;
			// We create new background
			BackgroundGame.createBackgroundLogo(this, screenW, screenH,
					Preferences.getBackgoundColor(this));
		}
		// The summaries show the stored values, so they are refreshed whenever either one changes.
		if (key.equals("UserAlias") || key.equals("UserCountry")) {
			setPreferencesProperties();
		}
	}

	/**
	 * Set summaries preference info.
	 */
	private void setPreferencesProperties() {
		// Writing a default persists it, which calls onSharedPreferenceChanged and re-enters this
		// method. The second pass finds the value set and writes nothing more.
		EditTextPreference userAliasPref = (EditTextPreference) findPreference("UserAlias");
		ListPreference userCountryPref = (ListPreference) findPreference("UserCountry");
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

		// We check if already you have the information of our user.
		// If not, the settings you have to the first time.
		if ("".equals(sp.getString("UserCountry", ""))) {
			// Default country for the user
			userCountryPref.setValue(Preferences.getDefaultUserCountry(this));
		}
		if ("".equals(sp.getString("UserAlias", ""))) {
			// We assign the name of the game a default username
			userAliasPref.setText(getString(R.string.app_name));
		}

		// Now that we're here we know that our user has values for both variables.
		// We print the values as summary.
		String userAlias = sp.getString("UserAlias", "");
		String userCountry = sp.getString("UserCountry", "");

		// We indicate the values of summaries.
		userAliasPref.setSummary(userAlias);
		userCountryPref.setSummary(CountryUtils.getCountryName(this,
				userCountry));
	}
}
