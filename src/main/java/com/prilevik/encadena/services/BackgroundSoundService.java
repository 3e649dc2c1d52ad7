/*
 * A bound service that creates its looping player lazily on start and releases it when a client
 * unbinds or the service is destroyed. Clients get the instance through LocalBinder and call
 * start. After a release, the next start creates a fresh player.
 */
package com.prilevik.encadena.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.prilevik.virus2.R;

/**
 * Plays the background music in a loop for the clients bound to it; it stops when the last one
 * unbinds.
 */
public class BackgroundSoundService extends Service
{
	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;

	public class LocalBinder extends Binder
	{
		public BackgroundSoundService getService()
		{
			return BackgroundSoundService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public void start()
	{
		if (player == null)
		{
			player = MediaPlayer.create(this, R.raw.background_music);
			// MediaPlayer.create returns null when it fails. The method then does nothing, and the
			// next call tries again.
			if (player == null)
				return;
			player.setLooping(true);
		}
		// Repeated start calls leave music that is already playing untouched instead of restarting
		// it.
		if (!player.isPlaying())
			player.start();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		stop();
		// Returning false means onRebind is not called when a client binds again.
		return false;
	}

	@Override
	public void onDestroy()
	{
		stop();
		super.onDestroy();
	}

	private void stop()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}
}
