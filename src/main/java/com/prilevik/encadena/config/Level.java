package com.prilevik.encadena.config;

import java.io.Serializable;

public class Level implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int number;
	// Best score reached.
	public int score;
	// Distance goal in board rows; 0 means no goal.
	public int hits;
	public boolean enabled;
	public int shapesNumber;
	public int shapesAlternativeNumber;
	// Time the board takes to scroll one screen height.
	public long timeAnimationDurationBackPerScreenHMillis;
	public int scoreTarget;
}
