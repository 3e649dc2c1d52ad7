package com.prilevik.encadena.constants;

/**
 * Opaque ARGB colours shared by the shapes, the boards and the buttons.
 */
public class ColorConstants
{
	public static final int RED = 0xFFE53935;
	public static final int BLUE = 0xFF1E88E5;
	public static final int ORANGE = 0xFFFB8C00;
	public static final int GREEN = 0xFF43A047;
	public static final int PURPLE = 0xFF8E24AA;
	public static final int YELLOW = 0xFFFDD835;
	public static final int BROWN = 0xFF795548;
	public static final int BLUE_LIGHT = 0xFF81D4FA;
	// Icons and labels of the round buttons, drawn on white and on the light background.
	public static final int BUTTON_IMAGE = 0xFF0D47A1;
	public static final int BUTTON_CONTROL = 0xFF455A64;
	public static final int GHOST = 0xFFBDBDBD;
	// Text of the score board, drawn over the light board colours.
	public static final int SCORE_BOARD = 0xFF212121;
}
