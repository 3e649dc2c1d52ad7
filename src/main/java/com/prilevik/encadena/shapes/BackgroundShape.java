/*
 * Holds the position and size of one background logo and, when asked, prerenders an antialiased
 * oval that fills a bitmap of that size.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The logo that the background repeats: an oval of width by height in one colour.
 */
@SuppressLint("ViewConstructor")
public class BackgroundShape extends View {

	public int currentX, currentY;
	public int width, height;
	private Bitmap bufferBitmap;

	public BackgroundShape(Context context, int x, int y, int width, int height, int color, boolean drawInternalBitmap) {
		super(context);

		currentX = x;
		currentY = y;
		this.width = width;
		this.height = height;

		// Without the internal bitmap, getBitmap returns null and the shape holds only its
		// position and size.
		if (drawInternalBitmap) {
			bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setAntiAlias(true);
			// Pixels outside the oval keep the new bitmap's transparent fill.
			new Canvas(bufferBitmap).drawOval(new RectF(0, 0, width, height), paint);
		}
	}

	public Bitmap getBitmap() {
		return bufferBitmap;
	}
}
