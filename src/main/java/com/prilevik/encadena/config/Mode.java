package com.prilevik.encadena.config;

import java.io.Serializable;

/**
 * A way to play, with the player's progress in it. Travels as the extra "Mode".
 */
public class Mode implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String description;
	public String targetDescription;
	public int mainColor;
	public int auxColor;
	public boolean monoLevel;
	public int levelsCount;
	// Multi-level: levels completed; single-level: the record's distance.
	public int itemsCompleted;
	// Multi-level: sum of the best level scores; single-level: the record's score.
	public int totalScore;
	public boolean inverseHitsCount;
	public boolean remainingTimeCount;
	public int typeShapesCount;
	public int colorsCount;
	public boolean useUpsideDownShapes;
	// Share of the screen's width left open between the walls.
	public float holeScreenWidth;
	// Factor the hole is multiplied by every board cycle.
	public float countDownHoleWidth;
}
