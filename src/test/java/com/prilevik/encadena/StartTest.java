/*
 * Tests the main menu and the sound effects under Robolectric, starting MainActivity through the
 * base class's launch helper. One test clicks each menu button and passes next the activity
 * expected to follow; the other plays the shape-hit sound before and after its sample is reported
 * loaded.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.prilevik.encadena.enums.TypeSoundFX;
import com.prilevik.encadena.utils.AudioUtils;
import com.prilevik.virus2.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void menuButtonsOpenModesSettingsAndInfo() {
		MainActivity main = launch();

		main.findViewById(R.id.main_imageButton_play).performClick();
		next(main, ModesActivity.class);
		main.findViewById(R.id.main_imageButton_config).performClick();
		next(main, PreferencesActivity.class);
		main.findViewById(R.id.main_imageButton_info).performClick();
		next(main, InfoActivity.class);
	}

	@Test
	public void soundEffectsAreReadyAfterTheStart() {
		MainActivity main = launch();
		SoundPool pool = (SoundPool) get(new AudioUtils(), "soundPool");

		// Nothing plays until the sample has loaded.
		AudioUtils.playSound(main, TypeSoundFX.SHAPE_HIT);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.magic_chime));

		// Robolectric's shadow pool treats a sample as loaded only when told to, so this call is
		// what lets the next play reach R.raw.magic_chime.
		shadowOf(pool).notifyResourceLoaded(R.raw.magic_chime, true);
		AudioUtils.playSound(main, TypeSoundFX.SHAPE_HIT);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.magic_chime));
	}
}
