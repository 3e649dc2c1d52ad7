package com.prilevik.encadena;

import android.os.Bundle;

/**
 * The level grid of the mode in the extra "Mode".
 */
public class LevelActivity extends ActivityAdsBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(getLayout(new LevelFramework(this)));
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// The old grid released itself when its surface went away; a new one also shows what the
		// game just played has changed.
		setContentView(getLayout(new LevelFramework(this)));
	}
}
