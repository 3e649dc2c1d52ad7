/*
 * Base class for Robolectric tests that drive the app the way a player would. Before each test it
 * builds the background sound service and registers its binder, so any activity that binds to that
 * service gets this instance. Tests chain launch, openModes, openLevels or openGame, then follow
 * each started intent with next. Inside a game they tap Play in the start dialog, then call frame
 * or steer in a loop, or playUntilDialog, until a dialog appears. Reflection through get and set
 * reads private state, which steer uses to plan a path through the obstacle board.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevik.encadena.services.BackgroundSoundService;
import com.prilevik.virus2.R;

import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.prilevik.encadena.shapes.ControlledShape;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.time.Duration;

/**
 * Helpers to use the app as a person would: from the launcher, by taps, touches and frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * Each frame moves the main looper clock forward by this many milliseconds, so 50 frames make
	 * one second of scheduled work.
	 */
	static final long FRAME_MILLIS = 20;

	/**
	 * The service created in serviceAndMedia; tests read its private player field to check
	 * playback.
	 */
	BackgroundSoundService music;

	/** Android hands the bound service to its clients, and plays the music placeholder. */
	@Before
	public void serviceAndMedia() {
		// Every media source reports a 500 ms duration and no preparation delay, so the shadow
		// player has data for any source the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Application app = RuntimeEnvironment.getApplication();
		// create() runs onCreate, and the binder of this same instance is then handed to clients.
		music = Robolectric.buildService(BackgroundSoundService.class).create().get();
		Intent intent = new Intent(app, BackgroundSoundService.class);
		// Registered per intent: a bindService call with an equal intent receives this component
		// and binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, BackgroundSoundService.class), music.onBind(intent));
	}

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible.
	 */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity that from started last, built and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the started intent from the shadow's queue, so a second call finds the
		// following one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is passed on so the new activity sees its extras, such as the
		// GameContext.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Writes to the default preferences, where the app's settings live; it accepts only a Boolean
	 * or a String, and any other type fails the String cast.
	 */
	static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		// commit() is synchronous, so an activity built right after this call already reads the
		// new value.
		editor.commit();
	}

	static Dialog dialog() {
		// The most recent dialog the shadow recorded; it is null before any dialog exists.
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling runs the work the click posted, such as dismissing a dialog or showing the next
		// one, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		// False when the id is missing, the view is detached, or it is INVISIBLE or GONE.
		return view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE;
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0 and there are no meta keys; the event is dispatched
		// synchronously, so it can be recycled right after.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The content the activity handed to getLayout. */
	@SuppressWarnings("unchecked")
	static <T extends View> T content(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content frame's first child is a container, and that container's first child is the
		// custom view.
		return (T) ((ViewGroup) decor.getChildAt(0)).getChildAt(0);
	}

	/** The game from the launcher: Games, then the mode at modeIndex, then level 1 if it has levels. */
	static GameActivity openGame(int modeIndex) {
		// Mode 0 is the one with a level grid, so the game is reached by tapping the first level
		// cell; any other index starts its game directly from the mode list.
		if (modeIndex == 0) {
			LevelActivity levels = openLevels();
			tapLevel(levels, 0);
			return next(levels, GameActivity.class);
		}
		ModesActivity modes = openModes();
		((ViewGroup) modes.findViewById(R.id.modes_linear_layout_main)).getChildAt(modeIndex).performClick();
		return next(modes, GameActivity.class);
	}

	/** The level grid of the first mode, from the launcher. */
	static LevelActivity openLevels() {
		ModesActivity modes = openModes();
		((ViewGroup) modes.findViewById(R.id.modes_linear_layout_main)).getChildAt(0).performClick();
		return next(modes, LevelActivity.class);
	}

	static ModesActivity openModes() {
		MainActivity main = launch();
		main.findViewById(R.id.main_imageButton_play).performClick();
		return next(main, ModesActivity.class);
	}

	static void tapLevel(LevelActivity levels, int index) {
		// Sends only ACTION_DOWN at the centre of the cell at index; whether a game starts is up
		// to the grid.
		LevelFramework grid = content(levels);
		com.prilevik.encadena.shapes.LevelShape shape = ((com.prilevik.encadena.shapes.LevelShape[]) get(grid, "shapeLevels"))[index];
		touch(grid, MotionEvent.ACTION_DOWN, shape.currentX + shape.width / 2f, shape.currentY + shape.height / 2f);
	}

	/**
	 * Created once and reused by every frame, in every test of the JVM.
	 */
	private static Bitmap screen;

	/** One frame of the drawing thread, FRAME_MILLIS later. */
	static void frame(GameFramework game) {
		// Runs the main-looper tasks due within the next 20 ms, then draws the game directly on
		// the test thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
		if (screen == null)
			screen = Bitmap.createBitmap(320, 470, Bitmap.Config.RGB_565);
		game.onDraw(new Canvas(screen));
	}

	/**
	 * Drags the shape (alias Debuguelon) to a place between the walls and the obstacles of the
	 * rows it is about to cross, as near to the next target as that allows.
	 */
	@SuppressWarnings("unchecked")
	static void steer(GameFramework game) {
		ControlledShape shape = (ControlledShape) get(game, "controlledShape");
		Object board = get(game, "obstacleBoard");
		// The board's total scroll: an obstacle's screen y is its currentY minus this value.
		float scrolled = (Float) get(board, "previousTotalYBack") + (Float) get(board, "currentYBack");
		int row = (Integer) get(board, "shapeHeight");
		// The window to keep clear runs from one row above the shape's middle to two rows below
		// its bottom. With currentY 300, height 52 and row 64 it is y 262 to 480.
		float top = shape.currentY + shape.height * 0.5f - row;
		float bottom = shape.currentY + shape.height + 2 * row;
		// The shape may overlap an obstacle by a quarter of its width on each side; with width 40
		// the margin is 10.
		int margin = (int) (shape.width * 0.25);

		List<float[]> gaps = new ArrayList<float[]>();
		// Free intervals of x start as one wide span, which walls then narrow and centre obstacles
		// split.
		gaps.add(new float[] { -1000, 1000 });
		// Walls are cut while the list still holds its single interval, so the first and last gap
		// in cut are the same one.
		for (Object wall : (Queue<Object>) get(board, "obstaclesBorder"))
			cut(gaps, wall, scrolled, top, bottom, true);
		for (Object obstacle : (Queue<Object>) get(board, "obstaclesCenter"))
			cut(gaps, obstacle, scrolled, top, bottom, false);

		// With no target ahead, the aim is a shape centred at x 160.
		float wanted = 160 - shape.width / 2f;
		for (Object target : (Queue<Object>) get(board, "targets")) {
			// The first target in queue order whose bottom edge on screen lies below the shape's
			// top becomes the aim, its centre lined up with the shape's centre.
			if ((Integer) get(target, "currentY") - scrolled + (Integer) get(target, "shapeHeight") > shape.currentY) {
				wanted = (Integer) get(target, "currentX") + (Integer) get(target, "shapeWidth") / 2f - shape.width / 2f;
				break;
			}
		}
		float best = Float.NaN;
		for (float[] gap : gaps) {
			// The range for the shape's left edge inside a gap: with gap [0, 100], width 40 and
			// margin 10, left may go from -9 to 69.
			float low = gap[0] - margin + 1, high = gap[1] - shape.width + margin - 1;
			if (low > high)
				continue;
			// The aim is clamped into each gap, and the gap whose clamped position lies nearest
			// the aim wins.
			float x = Math.max(low, Math.min(high, wanted));
			if (Float.isNaN(best) || Math.abs(x - wanted) < Math.abs(best - wanted))
				best = x;
		}
		// When no gap is wide enough, no touch is sent and the shape stays where it is.
		if (!Float.isNaN(best))
			touch(game, MotionEvent.ACTION_MOVE, best + shape.width / 2, shape.currentY);
	}

	private static void cut(List<float[]> gaps, Object obstacle, float scrolled, float top, float bottom, boolean wall) {
		float y = (Integer) get(obstacle, "currentY") - scrolled;
		// Obstacles whose span on screen ends at or above top, or starts at or below bottom, are
		// ignored.
		if (y + (Integer) get(obstacle, "shapeHeight") <= top || y >= bottom)
			return;
		float left = (Integer) get(obstacle, "currentX");
		float right = left + (Integer) get(obstacle, "shapeWidth");
		// A wall starting at x <= 0 counts as the left wall and raises the low end to its right
		// edge; any other wall lowers the high end to its left edge. A left wall 30 wide turns
		// [-1000, 1000] into [30, 1000].
		if (wall)
			(left <= 0 ? gaps.get(0) : gaps.get(gaps.size() - 1))[left <= 0 ? 0 : 1] = left <= 0 ? Math.max(gaps.get(0)[0], right) : Math.min(gaps.get(gaps.size() - 1)[1], left);
		else {
			List<float[]> result = new ArrayList<float[]>();
			for (float[] gap : gaps) {
				// Gaps the obstacle misses are kept as they are; a gap it overlaps keeps only the
				// parts on either side, and a gap it fully covers is dropped. An obstacle at [100,
				// 150] splits [30, 290] into [30, 100] and [150, 290].
				if (right <= gap[0] || left >= gap[1]) {
					result.add(gap);
					continue;
				}
				if (left > gap[0])
					result.add(new float[] { gap[0], left });
				if (right < gap[1])
					result.add(new float[] { right, gap[1] });
			}
			gaps.clear();
			gaps.addAll(result);
		}
	}

	/** Frames, steering when steer is set, until a dialog other than the one showing opens. */
	static Dialog playUntilDialog(GameFramework game, boolean steer, int maxFrames) {
		// The dialog showing at the start, such as the one whose Play started the run, is compared
		// by identity so it is not taken for the result.
		Dialog before = dialog();
		for (int i = 0; i < maxFrames; i++) {
			// Steering comes before each frame, so the frame moves the shape to the position just
			// chosen.
			if (steer)
				steer(game);
			frame(game);
			if (dialog() != before && dialog().isShowing())
				return dialog();
		}
		// Reaching maxFrames without a new shown dialog fails the test.
		throw new AssertionError("no dialog after " + maxFrames + " frames");
	}

	static Object get(Object target, String name) {
		try {
			// Starts at the runtime class and walks up the superclasses, so fields declared in a
			// parent are found too.
			Class<?> type = target.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null)
						throw e;
				}
			}
		} catch (Exception e) {
			// Any reflection failure, including a field found in no class, fails the test as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/**
	 * Only the given class is searched, with no walk up to its superclasses, so the caller chooses
	 * which declaration to write.
	 */
	static void set(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
