/*
 * Builds the start screen. It inflates the menu layout, wraps it with getLayout and puts a
 * background logo sized to the display behind it. It then turns three image buttons into drawn
 * round icons, each opening another screen. AudioUtils is initialised first. Last, onCreate starts
 * a background request for the ad server list that is saved in the preferences, unless an earlier
 * request in this process has already set the static done flag.
 */
package com.prilevik.encadena;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeButton;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.shapes.ButtonImage;
import com.prilevik.encadena.utils.AdsServerRemote;
import com.prilevik.encadena.utils.AudioUtils;
import com.prilevik.encadena.utils.preferences.Preferences;
import com.prilevik.virus2.R;

/**
 * The launcher menu: Play, Settings and Info over the moving background.
 */
public class MainActivity extends ActivityAdsBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AudioUtils.Init(this);

		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null);
		setContentView(getLayout(v));

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenW = mDisplayMetrics.widthPixels;
		int screenH = mDisplayMetrics.heightPixels;

		// The background goes under the buttons.
		ViewGroup layout = (ViewGroup) findViewById(R.id.main_layout);
		layout.addView(BackgroundGame.createBackgroundLogo(this, screenW, screenH, Preferences.getBackgoundColor(this)), 0);

		// Icons are a fifth of the shorter screen side, so a 1080 by 1920 pixel screen gives
		// 216-pixel square buttons in either orientation.
		int size = (int) (Math.min(screenW, screenH) * 0.2);
		createButton(R.id.main_imageButton_play, size, TypeButton.PLAY, getString(R.string.button_games), ModesActivity.class);
		createButton(R.id.main_imageButton_config, size, TypeButton.CONFIG, getString(R.string.button_config), PreferencesActivity.class);
		createButton(R.id.main_imageButton_info, size, TypeButton.INFORMATION, getString(R.string.button_info), InfoActivity.class);

		updateAdsServers();
	}

	/**
	 * The target class is captured by the anonymous listener, and each click starts a new activity
	 * of that class.
	 */
	private void createButton(int id, int size, TypeButton type, String text, final Class<?> activity)
	{
		ImageButton imageButton = (ImageButton) findViewById(id);
		// ButtonImage is drawn at 0,0 only to get its bitmap. The transparent background then
		// leaves just that drawn icon visible on the button.
		ButtonImage button = new ButtonImage(this, 0, 0, size, size, type, ColorConstants.BLUE, Color.WHITE, text);
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setImageBitmap(button.getBitmap());
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, activity));
			}
		});
	}

	/**
	 * Once a run, asks the ad service for the server list of the user's country and keeps it when
	 * it has the list's form (the service's failures come back as messages).
	 */
	private void updateAdsServers()
	{
		if (AdsServerRemote.isAdsServersUpdated)
			return;

		// The thread keeps the application context rather than the activity, which may already be
		// finished when the reply arrives.
		final Context context = getApplicationContext();
		final String country = Preferences.getUserCountry(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String servers = new AdsServerRemote().getAdsServers(country);
				// The pattern accepts lists such as B#4#3|I#4#3. A null reply or any other text
				// leaves the saved list as it was.
				if (servers != null && servers.matches("[A-Z](#\\d+)+(\\|[A-Z](#\\d+)+)*"))
					Preferences.saveConfigValue(context, "DefaultAdsServers", servers);
				// The flag is set even after a failed request, so later creations in this process
				// skip the request.
				AdsServerRemote.isAdsServersUpdated = true;
			}
		}).start();
	}
}
