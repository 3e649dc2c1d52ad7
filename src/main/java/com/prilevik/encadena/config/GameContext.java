package com.prilevik.encadena.config;

import android.content.Context;

import com.prilevik.encadena.utils.preferences.Preferences;

import java.io.Serializable;

/**
 * The mode and level being played. Travels as the extra "GameContext".
 */
public class GameContext implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Mode mode;
	public Level level;

	public GameContext(Mode mode, Level level)
	{
		this.mode = mode;
		this.level = level;
	}

	/**
	 * Stores a finished game: a multi-level mode's level as completed with its best score, a
	 * single-level mode's record. Nothing is stored in practice mode. With next, the following
	 * level becomes the one to play.
	 */
	public void levelCompleted(Context context, int hits, int score, boolean next, boolean practiceMode)
	{
		if (!mode.monoLevel)
		{
			Preferences.saveConfigValue(context, Configurator.levelCompletedKey(mode, level.number), 1, practiceMode);
			if (score > level.score)
			{
				Preferences.saveConfigValue(context, Configurator.levelScoreKey(mode, level.number), score, practiceMode);
				if (!practiceMode)
					level.score = score;
			}

			if (next && level.number < mode.levelsCount)
				level = new Configurator().getModeLevels(context, mode, false)[level.number];
		}
		else
		{
			Preferences.saveConfigValue(context, Configurator.recordHitsKey(mode), hits, practiceMode);
			Preferences.saveConfigValue(context, Configurator.recordScoreKey(mode), score, practiceMode);
			if (!practiceMode)
			{
				mode.itemsCompleted = hits;
				mode.totalScore = score;
				level.score = score;
			}
		}
	}
}
