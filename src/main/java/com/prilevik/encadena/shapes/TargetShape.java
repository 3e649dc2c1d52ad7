/*
 * Draws a target as an obstacle shape filled with the mask_white drawable at the canvas origin,
 * leaving all construction to ObstacleShape.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.prilevik.encadena.utils.BitMapUtils;
import com.prilevik.virus2.R;

@SuppressLint("ViewConstructor")
public class TargetShape extends ObstacleShape {

	public TargetShape(Context context, int X, int Y, int width, int height,
			int type, boolean creatingObject) {
		super(context, X, Y, width, height, type, creatingObject);
	}

	public void drawShape(Canvas canvas, int width, int offsetX, int offsetY) {
		// The bitmap comes from BitMapUtils' cache, keyed by drawable and this shape's size, so
		// repeated frames at one size reuse a single Bitmap.
		canvas.drawBitmap(BitMapUtils.getBipmap(context,
				R.drawable.mask_white, shapeWidth, shapeHeight), 0, 0, null);
	}

	/**
	 * Builds a Camera matrix that tilts 65 degrees about the X axis, shifted so the pivot is (x,
	 * y) instead of the origin.
	 */
	private Matrix getMatrixRotateCamera(float x, float y) {
		Camera c = new Camera();
		Matrix m = new Matrix();

		c.save();

		c.rotateX(65);

		c.getMatrix(m);
		c.restore();

		// rotate around the given centre point
		m.preTranslate((-x), (-y));
		m.postTranslate((x), (y));

		return m;
	}
}
