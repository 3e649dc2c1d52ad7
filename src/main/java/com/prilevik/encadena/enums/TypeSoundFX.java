package com.prilevik.encadena.enums;

/**
 * AudioUtils loads one sample per value in this order, so the order must not change.
 */
public enum TypeSoundFX
{
	MENU_TOUCH, GAME_INTRO, SHAPE_TOUCH, SHAPE_HIT, SHAPE_FAIL, LEVEL_COMPLETED
}
