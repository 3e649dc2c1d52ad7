package com.prilevik.encadena.shapes;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextShapeUtils {

	/**
	 * The largest whole text size at which text, drawn with the paint, fits in width by height.
	 * The paint itself is left unchanged.
	 */
	public static float getTextSize(int width, int height, String text, Paint paint) {
		Paint measure = new Paint(paint);
		Rect bounds = new Rect();
		int low = 1;
		int high = Math.max(height, 1);
		int best = 1;

		while (low <= high) {
			int size = (low + high) / 2;
			measure.setTextSize(size);
			measure.getTextBounds(text, 0, text.length(), bounds);
			if (measure.measureText(text) <= width && bounds.height() <= height) {
				best = size;
				low = size + 1;
			} else {
				high = size - 1;
			}
		}

		return best;
	}
}
