package com.prilevik.encadena.utils;

import android.content.Context;

import com.prilevik.encadena.shapes.ModeShape;

public class ShapesFactory {

	/**
	 * The button of a mode, as wide as the screen less a margin of marginRatio of the width on
	 * each side, and heightRatio of the screen's height.
	 */
	public ModeShape getMode(String name, int mainColor, int auxColor, int textColor, String completed, int record,
			int screenW, int screenH, float marginRatio, float heightRatio, Context context) {
		int width = (int) (screenW * (1 - marginRatio * 2));
		int height = (int) (screenH * heightRatio);

		return new ModeShape(context, name, mainColor, auxColor, textColor, completed, record, width, height);
	}
}
