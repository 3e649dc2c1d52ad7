/*
 * End-to-end tests of a game: open a mode, tap Play in the start dialog, run frames, then check
 * the dialog that appears and what was written to the app's own preference file. Many tests set
 * the alias Debuguelon, under which a touch places the shape at the finger. That lets steer thread
 * the obstacles and lets crash push the shape into the left wall. Mode index 0 is the level mode
 * with id 1, index 1 the score mode and index 2 the distance mode with id 4. Some tests also build
 * an ObstacleBoard or a ControlledShape directly.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.prilevik.encadena.config.Level;
import com.prilevik.encadena.config.Mode;
import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeShape;
import com.prilevik.encadena.shapes.ControlledShape;
import com.prilevik.encadena.shapes.GameShapeProperties;
import com.prilevik.encadena.shapes.ObstacleBoard;
import com.prilevik.encadena.shapes.ScoreBoard;
import com.prilevik.encadena.shapes.TargetShape;
import com.prilevik.virus2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Queue;

public class GameTest extends AppTestBase {

	static ControlledShape shape(GameFramework game) {
		return (ControlledShape) get(game, "controlledShape");
	}

	static ScoreBoard scoreBoard(GameFramework game) {
		return (ScoreBoard) get(game, "scoreBoard");
	}

	static SharedPreferences stored() {
		// Progress and records go to this named file, apart from the default preferences that hold
		// the settings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("EncadenaPrefsFile", Context.MODE_PRIVATE);
	}

	/** The game of the activity, once its first dialog's Play is tapped. */
	static GameFramework play(GameActivity activity) {
		tap(dialog(), R.id.imageButtonPlay);
		// The start dialog appears as soon as the game activity opens, so the latest dialog is the
		// one whose Play is tapped.
		return content(activity);
	}

	/** Plays from Play until the shape hits the left wall. */
	static Dialog crash(GameFramework game, int framesFirst) {
		// Steering for the first frames covers distance without hitting anything before the crash.
		for (int i = 0; i < framesFirst; i++) {
			steer(game);
			frame(game);
		}
		// With the Debuguelon alias this drags the shape to x 0, against the left wall; the frames
		// that follow are not steered so it stays there.
		touch(game, MotionEvent.ACTION_MOVE, 0, 100);
		return playUntilDialog(game, false, 500);
	}

	@Test
	public void firstDialogThenPlayStartsTheScroll() {
		GameActivity activity = openGame(0);
		// Before Play, the start dialog names the level and its target distance and offers only
		// Play.
		Dialog first = dialog();
		assertEquals("Level 1", text(first, R.id.dialog_textView_tittle));
		assertTrue(text(first, R.id.dialog_textView_message).contains("Target: a distance of 120"));
		assertTrue(shows(first, R.id.imageButtonPlay));
		assertFalse(shows(first, R.id.imageButtonBack));
		assertFalse(shows(first, R.id.imageButtonReplay));

		// The game view is taken before Play, because tapping it only starts the run in the same
		// view.
		GameFramework game = content(activity);
		tap(first, R.id.imageButtonPlay);
		assertTrue(scoreBoard(game).IsRunning());
		// 50 frames are one second of looper time, enough to count some distance.
		for (int i = 0; i < 50; i++)
			frame(game);
		assertTrue(scoreBoard(game).getHits() > 0);
	}

	@Test
	public void tiltSteersTheShape() {
		// The accelerometer is added before the activity opens, so the game finds it when it
		// registers its listener.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		GameActivity activity = openGame(0);
		GameFramework game = play(activity);
		float x = shape(game).currentX;

		// The device tilted to the right: the legacy listener reads a negative x.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 0, 9 }).build());
		// The reading takes effect over the next frames, so five are run before checking.
		for (int i = 0; i < 5; i++)
			frame(game);
		assertTrue(shape(game).currentX < x);

		// Pausing must unregister the game's sensor listener.
		activity.onPause();
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	@Test
	public void touchButtonsSteerInTouchControl() {
		// Value "2" selects touch control, which the next assertion shows by the left button being
		// created.
		setting("MotionControl", "2");
		GameFramework game = play(openGame(0));
		assertNotNull(get(game, "buttonLeft"));
		// In touch control the game view takes the full display height.
		assertEquals(game.getResources().getDisplayMetrics().heightPixels, game.getHeight());
		float x = shape(game).currentX;

		// A touch near the bottom right, held for two frames, must move the shape right.
		touch(game, MotionEvent.ACTION_DOWN, 300, 440);
		frame(game);
		frame(game);
		assertTrue(shape(game).currentX > x);

		// Touches above the lower third don't steer; lifting the finger stops the shape.
		touch(game, MotionEvent.ACTION_UP, 300, 440);
		x = shape(game).currentX;
		// A touch at (10, 100) lies above the lower third and leaves the shape where it was.
		touch(game, MotionEvent.ACTION_DOWN, 10, 100);
		frame(game);
		assertEquals(x, shape(game).currentX, 0.01);
	}

	@Test
	public void aliasDebuguelonDragsTheShape() {
		setting("UserAlias", "Debuguelon");
		GameFramework game = play(openGame(0));

		touch(game, MotionEvent.ACTION_DOWN, 100, 100);
		// The shape is centred on the touch: with width 40 its left edge goes to 80.
		assertEquals(100 - shape(game).width / 2, shape(game).currentX, 0.01);
	}

	@Test
	public void aWallEndsTheGame() {
		setting("UserAlias", "Debuguelon");
		GameActivity activity = openGame(0);
		GameFramework game = play(activity);

		Dialog over = crash(game, 0);
		assertEquals("Game over", text(over, R.id.dialog_textView_tittle));
		assertTrue(shows(over, R.id.imageButtonReplay));
		assertTrue(shows(over, R.id.imageButtonBack));
		assertFalse(shows(over, R.id.imageButtonPlay));
		// A lost level stores no completion.
		assertFalse(stored().contains("Mode1Level1Completed"));

		// Replay leads back to the level's start dialog, and a second crash followed by Back
		// closes the activity.
		tap(over, R.id.imageButtonReplay);
		assertEquals("Level 1", text(dialog(), R.id.dialog_textView_tittle));
		tap(dialog(), R.id.imageButtonPlay);
		tap(crash(game, 0), R.id.imageButtonBack);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aWallEndsTheGameRightAfterTheBoardShifts() {
		setting("UserAlias", "Debuguelon");
		GameFramework game = play(openGame(0));
		// On level 1 the board shifts every 20 rows, 1872 ms here: first at the 94th frame. After
		// 100 frames, at 21 rows, the wall beside the shape ends the game at the next frame.
		assertEquals("Game over", text(crash(game, 100), R.id.dialog_textView_tittle));
		assertEquals(21, scoreBoard(game).getHits());
	}

	@Test
	public void theGameDrawsAgainWhenTheAppReturns() {
		GameFramework game = play(openGame(0));
		// Creating, destroying and creating the surface again, as when the app leaves and returns,
		// must leave a live drawing thread.
		game.surfaceCreated(game.getHolder());
		game.surfaceDestroyed(game.getHolder());
		game.surfaceCreated(game.getHolder());
		try {
			assertTrue(((Thread) get(game, "thread")).isAlive());
		} finally {
			// The surface is destroyed in any case so the thread does not run past this test.
			game.surfaceDestroyed(game.getHolder());
		}
	}

	@Test
	public void aTargetTouchedAtItsEdgeScoresNothingAndCountsOnce() {
		Context context = RuntimeEnvironment.getApplication();
		ObstacleBoard board = ObstacleBoard.createObstacleBoard(context, 320, 470, Color.BLACK, 4000, 120, 345, 0.5f, 1f);
		@SuppressWarnings("unchecked")
		Queue<TargetShape> targets = (Queue<TargetShape>) get(board, "targets");
		// The generated targets are replaced by three at x 100, each 64 wide, so the target ends
		// exactly where the shape begins at x 164.
		targets.clear();
		targets.add(new TargetShape(context, 100, 100, 64, 64, 0, false));
		targets.add(new TargetShape(context, 100, 300, 64, 64, 0, false));
		targets.add(new TargetShape(context, 100, 500, 64, 64, 0, false));

		ControlledShape shape = new ControlledShape(context, 164, 100, 40, 52, TypeShape.CIRCLE, ColorConstants.RED, false, 320, 470);
		// A shape touching only the edge scores 0.
		assertEquals(0, board.getPossibleScoring(shape));
		// Yet one of the three targets is taken out, and only one.
		assertEquals(2, targets.size());
	}

	@Test
	public void trailCopiesDrawFromTheFirstFrameWithTheirAlpha() {
		ControlledShape shape = new ControlledShape(RuntimeEnvironment.getApplication(), 100, 100, 40, 52, TypeShape.CIRCLE, ColorConstants.RED, false, 320, 470);
		// The trail is built from the shape's own properties, and a single draw must already show
		// it.
		shape.changeShapeAddingTrail(shape.gameShapeProperties);
		shape.onDraw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

		Bitmap copy = shape.getBitmap(100);
		// The copy for alpha 100 carries that alpha at its centre pixel.
		assertEquals(100, Color.alpha(copy.getPixel(copy.getWidth() / 2, copy.getHeight() / 2)));
	}

	@Test
	public void reachingTheDistanceCompletesTheLevelAndPlayGoesOn() {
		setting("UserAlias", "Debuguelon");
		GameActivity activity = openGame(0);
		GameFramework game = play(activity);

		// Steering through up to 3000 frames reaches the level-1 distance.
		Dialog done = playUntilDialog(game, true, 3000);
		assertEquals("Level 1 completed", text(done, R.id.dialog_textView_tittle));
		// The distance stops at the level's target of 120, as the start dialog announced.
		assertEquals(120, scoreBoard(game).getHits());
		int score = scoreBoard(game).getScore();
		assertTrue("targets passed through give points", score > 0);
		// Completion and score are stored under keys built from the mode id and level number.
		assertEquals(1, stored().getInt("Mode1Level1Completed", 0));
		assertEquals(score, stored().getInt("Mode1Level1Score", 0));
		assertTrue(shows(done, R.id.imageButtonPlay) && shows(done, R.id.imageButtonReplay) && shows(done, R.id.imageButtonBack));
		// A second completion event, as when the goal check saw the distance before the landing.
		game.Dropped(shape(game));
		// The second event must neither open a new dialog nor replace the one showing.
		assertSame(done, dialog());

		// Play on the completed dialog moves on to level 2, with a longer target.
		tap(done, R.id.imageButtonPlay);
		assertEquals("Level 2", text(dialog(), R.id.dialog_textView_tittle));
		assertTrue(text(dialog(), R.id.dialog_textView_message).contains("Target: a distance of 160"));
	}

	@Test
	public void theLevelGridAndModeListShowACompletedLevel() {
		MainActivity main = launch();
		main.findViewById(R.id.main_imageButton_play).performClick();
		// The controllers are kept so the grid and mode list can later be stopped and restarted to
		// reload their data.
		ActivityController<ModesActivity> modes = Robolectric.buildActivity(ModesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		((ViewGroup) modes.get().findViewById(R.id.modes_linear_layout_main)).getChildAt(0).performClick();
		ActivityController<LevelActivity> grid = Robolectric.buildActivity(LevelActivity.class,
				shadowOf(modes.get()).getNextStartedActivity()).setup();
		tapLevel(grid.get(), 0);
		GameActivity activity = next(grid.get(), GameActivity.class);
		GameFramework game = content(activity);
		// The alias is set only after the grid was built, so the grid was built with the normal
		// lock state.
		setting("UserAlias", "Debuguelon");
		tap(dialog(), R.id.imageButtonPlay);
		tap(playUntilDialog(game, true, 3000), R.id.imageButtonBack);
		assertTrue(activity.isFinishing());
		// Back to a normal alias before the grid reloads, so only progress decides which levels
		// are unlocked.
		setting("UserAlias", "Player");

		// After the restart the grid unlocks level 2 and keeps level 3 locked.
		grid.pause().stop().restart().start().resume();
		Level[] levels = (Level[]) get(content(grid.get()), "levels");
		assertTrue(levels[1].enabled);
		assertFalse(levels[2].enabled);
		modes.pause().stop().restart().start().resume();
		// The mode list counts one completed level for the first mode.
		assertEquals(1, ((Mode[]) get(modes.get(), "modes"))[0].itemsCompleted);
	}

	@Test
	public void anEndlessRecordIsStoredAndShown() {
		setting("UserAlias", "Debuguelon");
		GameActivity activity = openGame(2);
		GameFramework game = play(activity);

		// Steering for 60 frames first gives a distance above 0 before the crash, which beats the
		// empty record.
		Dialog record = crash(game, 60);
		int distance = scoreBoard(game).getHits();
		assertTrue(distance > 0);
		assertEquals("New record!", text(record, R.id.dialog_textView_tittle));
		assertTrue(text(record, R.id.dialog_textView_message).startsWith("Distance " + distance + ", score"));
		// The distance mode stores its record under its id 4.
		assertEquals(distance, stored().getInt("Mode4RecordHits", 0));

		tap(record, R.id.imageButtonReplay);
		// The next start dialog shows the record, and the mode list reports it as the mode's
		// completed items.
		assertTrue(text(dialog(), R.id.dialog_textView_message).contains("Record: " + distance));
		assertEquals(distance, ((Mode[]) get(openModes(), "modes"))[2].itemsCompleted);

		// A shorter game beats no distance record, whatever its score.
		tap(dialog(), R.id.imageButtonPlay);
		assertEquals("Game over", text(crash(game, 0), R.id.dialog_textView_tittle));
		// The shorter run leaves the stored record as it was.
		assertEquals(distance, stored().getInt("Mode4RecordHits", 0));
	}

	@Test
	public void theScoreModeRanksByScoreAlone() {
		setting("UserAlias", "Debuguelon");
		GameFramework game = play(openGame(1));

		// A distance without points is no record.
		assertEquals("Game over", text(crash(game, 0), R.id.dialog_textView_tittle));
		// The run covered distance, yet nothing is stored for the score mode.
		assertTrue(scoreBoard(game).getHits() > 0);
		assertFalse(stored().contains("Mode2RecordScore"));

		tap(dialog(), R.id.imageButtonReplay);
		tap(dialog(), R.id.imageButtonPlay);
		// 200 steered frames pass through targets and earn points before the crash.
		Dialog record = crash(game, 200);
		assertTrue(scoreBoard(game).getScore() > 0);
		assertEquals("New record!", text(record, R.id.dialog_textView_tittle));
		assertEquals(scoreBoard(game).getScore(), stored().getInt("Mode2RecordScore", 0));
	}

	@Test
	public void backDuringARunPauses() {
		GameActivity activity = openGame(0);
		GameFramework game = play(activity);
		frame(game);

		// Back during a run pauses it with a Paused dialog instead of closing the activity, and
		// that dialog offers no Replay.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		Dialog paused = dialog();
		assertEquals("Paused", text(paused, R.id.dialog_textView_tittle));
		assertFalse(scoreBoard(game).IsRunning());
		assertFalse(shows(paused, R.id.imageButtonReplay));

		// Play starts a new game.
		tap(paused, R.id.imageButtonPlay);
		// Play on the pause dialog leads to a fresh start dialog for level 1.
		assertEquals("Level 1", text(dialog(), R.id.dialog_textView_tittle));
		tap(dialog(), R.id.imageButtonPlay);
		// A second pause, then Back, closes the activity.
		activity.onBackPressed();
		tap(dialog(), R.id.imageButtonBack);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backBeforeARunLeaves() {
		GameActivity activity = openGame(0);
		// With no run started, Back closes the activity at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void practiceModeSaysSoAndStoresNothing() {
		setting("UserAlias", "Debuguelon");
		// PracticeMode is the one Boolean setting these tests write.
		setting("PracticeMode", true);
		// The view is taken before Play, while the start dialog is still the latest one.
		GameFramework game = content(openGame(2));
		assertTrue(text(dialog(), R.id.dialog_textView_message).contains("Practice mode"));
		tap(dialog(), R.id.imageButtonPlay);

		Dialog end = crash(game, 30);
		assertTrue(text(end, R.id.dialog_textView_message).contains("Practice mode"));
		// Nothing at all is written to the progress file in practice mode.
		assertTrue(stored().getAll().isEmpty());
	}
}
