/*
 * Opens the settings screen from the main menu and checks the effect of each setting. The alias
 * and country show as summaries, the music checkbox binds and unbinds the background sound service
 * from AppTestBase, the sound-effects checkbox decides whether the pool plays, and the texture
 * checkbox changes what the main background draws.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.telephony.TelephonyManager;

import com.prilevik.encadena.enums.TypeSoundFX;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.utils.AudioUtils;
import com.prilevik.virus2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

	static PreferencesActivity openSettings() {
		MainActivity main = launch();
		main.findViewById(R.id.main_imageButton_config).performClick();
		return next(main, PreferencesActivity.class);
	}

	@Test
	public void aliasAndCountryShowAsSummaries() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country is set before the screen opens, so the country summary already shows
		// Spain.
		shadowOf(phone).setSimCountryIso("es");
		PreferencesActivity settings = openSettings();
		EditTextPreference alias = (EditTextPreference) settings.findPreference("UserAlias");
		ListPreference country = (ListPreference) settings.findPreference("UserCountry");
		assertEquals("Encadena", alias.getSummary());
		assertEquals("Spain", country.getSummary());

		// Changing a value updates its summary.
		alias.setText("Ana");
		assertEquals("Ana", alias.getSummary());
		country.setValue("FR");
		assertEquals("France", country.getSummary());
	}

	@Test
	public void backgroundMusicStartsAndStops() {
		PreferencesActivity settings = openSettings();
		// The service's player is already playing, because an activity bound to the service.
		MediaPlayer player = (MediaPlayer) get(music, "player");
		assertTrue(player.isPlaying());

		((CheckBoxPreference) settings.findPreference("BackgroundMusic")).setChecked(false);
		// Unchecking music unbinds one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// Android tells the service once its last client has gone.
		music.onUnbind(null);
		// Once unbound, the service has released its player.
		assertNull(get(music, "player"));

		((CheckBoxPreference) settings.findPreference("BackgroundMusic")).setChecked(true);
		// Idling lets the new bind reach the service, whose player then plays again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((MediaPlayer) get(music, "player")).isPlaying());
	}

	@Test
	public void soundEffectsOffSilencesTheGame() {
		PreferencesActivity settings = openSettings();
		SoundPool pool = (SoundPool) get(new AudioUtils(), "soundPool");
		// The sound is marked as loaded so the shadow records any play request for it.
		shadowOf(pool).notifyResourceLoaded(R.raw.ah, true);

		((CheckBoxPreference) settings.findPreference("SoundFX")).setChecked(false);
		// SHAPE_FAIL plays R.raw.ah when effects are on, as the final assertion shows.
		AudioUtils.playSound(settings, TypeSoundFX.SHAPE_FAIL);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.ah));

		((CheckBoxPreference) settings.findPreference("SoundFX")).setChecked(true);
		AudioUtils.playSound(settings, TypeSoundFX.SHAPE_FAIL);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ah));
	}

	@Test
	public void backgroundTextureAddsTheFrontLayer() {
		MainActivity main = launch();
		// The main layout's first child is the animated background.
		BackgroundGame background = (BackgroundGame) ((android.view.ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
		int plain = whitePixels(background);

		main.findViewById(R.id.main_imageButton_config).performClick();
		((CheckBoxPreference) next(main, PreferencesActivity.class).findPreference("BackgoundTexture")).setChecked(true);
		// Turning the texture on changes how many white pixels the background draws.
		assertNotEquals(plain, whitePixels(background));
	}

	private static int whitePixels(BackgroundGame background) {
		// Every second pixel in each direction is checked: 160 by 235 points, 37600 in all,
		// counting opaque white.
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		background.onDraw(new Canvas(bitmap));
		int count = 0;
		for (int y = 0; y < 470; y += 2)
			for (int x = 0; x < 320; x += 2)
				if (bitmap.getPixel(x, y) == 0xFFFFFFFF)
					count++;
		return count;
	}
}
