package com.prilevik.encadena;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Plays the level of the extra "GameContext".
 */
public class GameActivity extends ActivityAdsBase
{
	private GameFramework gameFramework;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gameFramework = new GameFramework(this);
		setContentView(getLayout(gameFramework));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();

		// Tilt steers while the game is on screen.
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(gameFramework, SensorManager.SENSOR_ACCELEROMETER);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		super.onPause();

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(gameFramework);
	}

	@Override
	public void onBackPressed()
	{
		// A running game pauses and shows the pause dialog; otherwise Back leaves.
		if (!gameFramework.pauseGame())
			super.onBackPressed();
	}
}
