/*
 * Checks the mode list and level grid through the UI, and the Configurator and GameContext
 * directly: which levels are unlocked, how progress and records add up, and what each mode hands
 * to the game. Progress written by GameContext.levelCompleted is read back through new
 * Configurator calls, so each check sees what was stored. The alias Debuguelon is shown to unlock
 * every level.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.prilevik.encadena.config.Configurator;
import com.prilevik.encadena.config.GameContext;
import com.prilevik.encadena.config.Level;
import com.prilevik.encadena.config.Mode;
import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.shapes.LevelShape;
import com.prilevik.virus2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModesAndLevelsTest extends AppTestBase {

	@Test
	public void modeListShowsEveryModeWithItsProgress() {
		ModesActivity modes = openModes();

		ViewGroup list = (ViewGroup) modes.findViewById(R.id.modes_linear_layout_main);
		// Three modes: ids 1 and 4 sit at indices 0 and 2, and only index 1 is asserted monoLevel.
		assertEquals(3, list.getChildCount());
		Mode[] shown = (Mode[]) get(modes, "modes");
		assertEquals(1, shown[0].id);
		assertFalse(shown[0].monoLevel);
		assertEquals(10, shown[0].levelsCount);
		assertEquals(0, shown[0].itemsCompleted);
		assertTrue(shown[1].monoLevel);
		assertEquals(4, shown[2].id);
	}

	@Test
	public void levelGridOpensLevelOneAndIgnoresLockedLevels() {
		LevelActivity levels = openLevels();

		// With no stored progress, only level 1 of the ten is enabled.
		Level[] grid = (Level[]) get(content(levels), "levels");
		assertEquals(10, grid.length);
		assertTrue(grid[0].enabled);
		assertFalse(grid[1].enabled);

		// Locked levels are grey, enabled ones in the mode's colour.
		LevelFramework view = content(levels);
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// The cells are sampled 6 px inside their left edge, at half their height.
		view.draw(new Canvas(screen));
		LevelShape[] cells = (LevelShape[]) get(view, "shapeLevels");
		assertEquals(ColorConstants.ORANGE, screen.getPixel(cells[0].currentX + 6, cells[0].currentY + cells[0].height / 2));
		assertEquals(ColorConstants.GHOST, screen.getPixel(cells[1].currentX + 6, cells[1].currentY + cells[1].height / 2));

		// A tap on a locked cell starts nothing.
		tapLevel(levels, 1);
		assertNull(shadowOf(levels).getNextStartedActivity());

		tapLevel(levels, 0);
		GameActivity game = next(levels, GameActivity.class);
		// The grid sends the chosen mode and level to the game as the serializable "GameContext"
		// extra.
		GameContext played = (GameContext) game.getIntent().getSerializableExtra("GameContext");
		assertEquals(1, played.level.number);
		assertEquals(1, played.mode.id);
	}

	@Test
	public void endlessModeStartsItsGameAtOnce() {
		GameActivity game = openGame(2);
		GameContext played = (GameContext) game.getIntent().getSerializableExtra("GameContext");
		assertEquals(4, played.mode.id);
		// The endless mode's single level has 0 as its hits.
		assertEquals(0, played.level.hits);
	}

	@Test
	public void aliasDebuguelonUnlocksEveryLevel() {
		setting("UserAlias", "Debuguelon");
		LevelActivity levels = openLevels();

		for (Level level : (Level[]) get(content(levels), "levels"))
			assertTrue(level.enabled);
		// With every level unlocked, cell index 9 opens level 10.
		tapLevel(levels, 9);
		assertEquals(10, ((GameContext) next(levels, GameActivity.class).getIntent()
				.getSerializableExtra("GameContext")).level.number);
	}

	@Test
	public void aLevelUnlocksTheNextAndCountsInTheProgress() {
		Context context = RuntimeEnvironment.getApplication();
		Configurator conf = new Configurator();
		Mode levels = conf.getAllModes(context)[0];
		// The second and third arguments are the distance and the score: level 1 gets 120 and 300,
		// level 2 gets 160 and 50.
		new GameContext(levels, conf.getModeLevels(context, levels, false)[0]).levelCompleted(context, 120, 300, false, false);
		new GameContext(levels, conf.getModeLevels(context, levels, false)[1]).levelCompleted(context, 160, 50, false, false);
		// A worse score keeps the best one.
		new GameContext(levels, conf.getModeLevels(context, levels, false)[0]).levelCompleted(context, 120, 100, false, false);

		Level[] grid = conf.getModeLevels(context, levels, false);
		// Each completed level unlocks the next, so levels 1 to 3 are enabled and level 4 is not.
		assertArrayEquals(new boolean[] { true, true, true, false }, new boolean[] { grid[0].enabled, grid[1].enabled,
				grid[2].enabled, grid[3].enabled });
		assertEquals(300, grid[0].score);
		Mode filled = conf.getAllModes(context)[0];
		assertEquals(2, filled.itemsCompleted);
		// Two levels completed; the total 350 is the best score of each, 300 plus 50.
		assertEquals(350, filled.totalScore);
	}

	@Test
	public void levelsGrowLongerAndFaster() {
		Context context = RuntimeEnvironment.getApplication();
		Configurator conf = new Configurator();
		Level[] grid = conf.getModeLevels(context, conf.getAllModes(context)[0], false);

		// Each level's number is one more than its index, and it asks for more distance and a
		// shorter scroll time per screen than the one before.
		for (int i = 1; i < grid.length; i++) {
			assertEquals(i + 1, grid[i].number);
			assertTrue(grid[i].hits > grid[i - 1].hits);
			assertTrue(grid[i].timeAnimationDurationBackPerScreenHMillis < grid[i - 1].timeAnimationDurationBackPerScreenHMillis);
		}
	}

	@Test
	public void anEndlessModeCarriesItsRecord() {
		Context context = RuntimeEnvironment.getApplication();
		Configurator conf = new Configurator();
		Mode distance = conf.getAllModes(context)[2];
		new GameContext(distance, conf.getModeLevels(context, distance, false)[0]).levelCompleted(context, 42, 250, false, false);

		Mode filled = conf.getAllModes(context)[2];
		// An endless mode reports its record distance as items completed and its record score as
		// total score.
		assertEquals(42, filled.itemsCompleted);
		assertEquals(250, filled.totalScore);
		Level[] single = conf.getModeLevels(context, filled, false);
		// It has one level, enabled, carrying the record score.
		assertEquals(1, single.length);
		assertEquals(250, single[0].score);
		assertTrue(single[0].enabled);
		// The other endless mode keeps its own record.
		assertEquals(0, conf.getAllModes(context)[1].totalScore);
	}
}
