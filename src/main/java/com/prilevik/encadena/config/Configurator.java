/*
 * Creates the three modes with fixed tuning values and loads each mode's progress from a private
 * preferences file. getModeLevels derives every level's goal, scroll speed and lock state from its
 * number and the saved completion flags. gotoPlayLevel launches the game with the chosen mode and
 * level. The package-private key builders are the naming scheme shared with GameContext, which
 * writes the values that these methods read.
 */
package com.prilevik.encadena.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilevik.encadena.GameActivity;
import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.virus2.R;

/**
 * Builds the game's modes and levels, and fills in the player's progress stored in
 * "EncadenaPrefsFile" by GameContext.
 */
public class Configurator
{
	public static final int MODE_LEVELS = 1;
	public static final int MODE_ENDLESS_SCORE = 2;
	public static final int MODE_ENDLESS_DISTANCE = 4;

	/**
	 * Applies only to the multi-level mode; both endless modes are created with a single level.
	 */
	private static final int LEVELS_COUNT = 10;

	public Mode[] getAllModes(Context context)
	{
		// Per mode, the arguments give the colours, whether it has a single level, its level
		// count, the open hole as a share of screen width, and the factor the hole shrinks by each
		// cycle. For example, the distance mode starts at 0.6 of the width and multiplies it by
		// 0.97.
		Mode[] modes = new Mode[] {
			createMode(context, MODE_LEVELS, R.string.mode_levels_name, R.string.mode_levels_description,
					R.string.mode_levels_target, ColorConstants.ORANGE, 0xFFFFCC80, false, LEVELS_COUNT, 0.5f, 1f),
			createMode(context, MODE_ENDLESS_SCORE, R.string.mode_score_name, R.string.mode_score_description,
					R.string.mode_score_target, ColorConstants.GREEN, 0xFFA5D6A7, true, 1, 0.45f, 1f),
			createMode(context, MODE_ENDLESS_DISTANCE, R.string.mode_distance_name, R.string.mode_distance_description,
					R.string.mode_distance_target, ColorConstants.BLUE, 0xFF90CAF9, true, 1, 0.6f, 0.97f)
		};

		// The progress is read from the preferences on every call, so each new list reflects the
		// latest saved games.
		fillUserGoals(context, modes);

		return modes;
	}

	private Mode createMode(Context context, int id, int name, int description, int target, int mainColor,
			int auxColor, boolean monoLevel, int levelsCount, float holeScreenWidth, float countDownHoleWidth)
	{
		Mode mode = new Mode();
		mode.id = id;
		mode.name = context.getString(name);
		mode.description = context.getString(description);
		mode.targetDescription = context.getString(target);
		mode.mainColor = mainColor;
		mode.auxColor = auxColor;
		mode.monoLevel = monoLevel;
		mode.levelsCount = levelsCount;
		mode.typeShapesCount = 7;
		mode.colorsCount = 7;
		mode.holeScreenWidth = holeScreenWidth;
		mode.countDownHoleWidth = countDownHoleWidth;
		return mode;
	}

	/**
	 * The mode's levels, numbered from 1. Level 1 is enabled, level n once level n-1 is completed,
	 * and every level when debug is true.
	 */
	public Level[] getModeLevels(Context context, Mode mode, boolean debug)
	{
		SharedPreferences prefs = getPrefs(context);
		Level[] levels = new Level[mode.levelsCount];

		// The level at index i has number i+1, so indexing this array with a level's number gives
		// the level after it.
		for (int i = 0; i < mode.levelsCount; i++)
		{
			Level level = new Level();
			level.number = i + 1;
			level.shapesNumber = 3;
			if (mode.monoLevel)
			{
				// In an endless mode hits stays 0, which means no distance goal, so the score
				// target below also comes out as 0.
				level.score = prefs.getInt(recordScoreKey(mode), 0);
				level.hits = 0;
				level.timeAnimationDurationBackPerScreenHMillis = 3500;
				level.enabled = true;
			}
			else
			{
				level.score = prefs.getInt(levelScoreKey(mode, level.number), 0);
				// The distance grows and the scroll speeds up level after level.
				level.hits = 80 + 40 * level.number;
				level.timeAnimationDurationBackPerScreenHMillis = 4000 - 200 * i;
				// Level n reads the completed flag stored for level n-1. Level 1 has no
				// predecessor and is therefore always open.
				level.enabled = debug || level.number == 1
						|| prefs.getInt(levelCompletedKey(mode, level.number - 1), 0) == 1;
			}
			// A target every 20 rows, of 100 points at most.
			level.scoreTarget = level.hits / 20 * 100;
			levels[i] = level;
		}

		return levels;
	}

	/**
	 * Multi-level: levels completed and the sum of their best scores; single-level: the record.
	 */
	public void fillUserGoals(Context context, Mode[] modes)
	{
		SharedPreferences prefs = getPrefs(context);

		for (Mode mode : modes)
		{
			if (mode.monoLevel)
			{
				mode.itemsCompleted = prefs.getInt(recordHitsKey(mode), 0);
				mode.totalScore = prefs.getInt(recordScoreKey(mode), 0);
			}
			else
			{
				// Both totals are reset before summing because the method is public and can refill
				// modes that were already filled. Each completed flag is stored as 1, so the sum
				// counts the completed levels.
				mode.itemsCompleted = 0;
				mode.totalScore = 0;
				for (int number = 1; number <= mode.levelsCount; number++)
				{
					mode.itemsCompleted += prefs.getInt(levelCompletedKey(mode, number), 0);
					mode.totalScore += prefs.getInt(levelScoreKey(mode, number), 0);
				}
			}
		}
	}

	public void gotoPlayLevel(Context context, Mode mode, Level level)
	{
		Intent intent = new Intent(context, GameActivity.class);
		intent.putExtra("GameContext", new GameContext(mode, level));
		context.startActivity(intent);
	}

	/**
	 * Every reader here and every key below use this one file.
	 */
	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences("EncadenaPrefsFile", Context.MODE_PRIVATE);
	}

	/**
	 * For example, mode 1, level 3 gives Mode1Level3Completed.
	 */
	static String levelCompletedKey(Mode mode, int number)
	{
		return "Mode" + mode.id + "Level" + number + "Completed";
	}

	static String levelScoreKey(Mode mode, int number)
	{
		return "Mode" + mode.id + "Level" + number + "Score";
	}

	static String recordHitsKey(Mode mode)
	{
		return "Mode" + mode.id + "RecordHits";
	}

	static String recordScoreKey(Mode mode)
	{
		return "Mode" + mode.id + "RecordScore";
	}
}
