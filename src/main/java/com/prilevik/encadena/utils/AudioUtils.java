/*
 * Loads the game's sound effects into one shared SoundPool and plays them when the SoundFX
 * preference is on. Playback is on the music stream at the device's current music volume. Init
 * must run before playSound: it builds a table with one row per TypeSoundFX holding a sample id
 * and a loaded flag. The load listener sets that flag later, so a sound requested before it
 * finishes loading is silently skipped.
 */
package com.prilevik.encadena.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.prilevik.encadena.enums.TypeSoundFX;
import com.prilevik.encadena.utils.preferences.Preferences;
import com.prilevik.virus2.R;

public class AudioUtils {

	private static SoundPool soundPool;
	// per sound: [0] = sample id, [1] = 1 once loaded
	private static int[][] SoundFXs;

	public static void Init(Context context) {

		// A pool from an earlier Init is released before its replacement is made.
		if (soundPool != null)
			soundPool.release();

		// At most 10 streams play at once.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		SoundFXs = new int[TypeSoundFX.values().length][2];

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// The row is the sample id minus one, so rows line up only while ids count up from
				// 1 in the order of the load calls below.
				int index = sampleId - 1;
				SoundFXs[index][1] = 1;
			}
		});

		for (int i = 0; i < TypeSoundFX.values().length; i++) {
			SoundFXs[i][1] = 0;
		}

		SoundFXs[TypeSoundFX.MENU_TOUCH.ordinal()][0] = soundPool.load(context,
				R.raw.whip_whoosh, 1);
		SoundFXs[TypeSoundFX.GAME_INTRO.ordinal()][0] = soundPool.load(context,
				R.raw.game_intro, 1);
		SoundFXs[TypeSoundFX.SHAPE_TOUCH.ordinal()][0] = soundPool.load(
				context, R.raw.whip_whoosh, 1);
		SoundFXs[TypeSoundFX.SHAPE_HIT.ordinal()][0] = soundPool.load(context,
				R.raw.magic_chime, 1);
		SoundFXs[TypeSoundFX.SHAPE_FAIL.ordinal()][0] = soundPool.load(context,
				R.raw.ah, 1);
		SoundFXs[TypeSoundFX.LEVEL_COMPLETED.ordinal()][0] = soundPool.load(
				context, R.raw.yuju, 1);

	}

	public static void playSound(Context context, TypeSoundFX type) {

		try {

			if (Preferences.isSoundFXEnabled(context)){
				
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				float actualVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales playback to the stream's current setting, e.g. 6 of 15 gives 0.4.
				float volume = actualVolume / maxVolume;

				if (SoundFXs[type.ordinal()][1] == 1) {

					try {
						soundPool.play(SoundFXs[type.ordinal()][0], volume,
								volume, 1, 0, 1f);
					} catch (Exception ex) {

						// A failed play rebuilds the pool and reloads every sample without
						// retrying this sound. Other errors, such as Init never having run, are
						// dropped by the outer catch.
						Init(context);
					}
				}
			}

		} catch (Exception e) {
		}

	}

}
