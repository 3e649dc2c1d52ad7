/*
 * Renders a mode button once into a bitmap that callers take through getBitmap. The name sits in a
 * left band, the completed text in the upper half of a right band and the record in the lower
 * half, each sized to fit its band with TextShapeUtils.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The button of one mode: its name on the left, its progress and its record on the right, on a
 * rounded box in the mode's main colour with an outline in its second colour.
 */
@SuppressLint("ViewConstructor")
public class ModeShape extends View {

	private Bitmap bufferBitmap;

	public ModeShape(Context context, String name, int mainColor, int auxColor, int textColor,
			String completed, int record, int width, int height) {
		super(context);

		bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bufferBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Corners round by 30 percent of the height, and the outline is a twentieth of it with a
		// minimum of 1 pixel.
		float corner = height * 0.3f;
		int border = Math.max(height / 20, 1);
		paint.setColor(auxColor);
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
		paint.setColor(mainColor);
		canvas.drawRoundRect(new RectF(border, border, width - border, height - border), corner, corner, paint);

		paint.setColor(textColor);
		// The name band runs from 5 to 60 percent of the width. The right band runs from 65 to 95
		// percent and is split into two halves for the completed text and the record.
		drawText(canvas, paint, name, (int) (width * 0.05f), (int) (width * 0.55f), 0, height);
		drawText(canvas, paint, completed, (int) (width * 0.65f), (int) (width * 0.3f), 0, height / 2);
		drawText(canvas, paint, String.valueOf(record), (int) (width * 0.65f), (int) (width * 0.3f), height / 2, height / 2);
	}

	private void drawText(Canvas canvas, Paint paint, String text, int left, int textWidth, int top, int textHeight) {
		// Glyphs may take 60 percent of the band's height and all of its width.
		paint.setTextSize(TextShapeUtils.getTextSize(textWidth, (int) (textHeight * 0.6f), text, paint));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Text is aligned to the band's left edge and centred vertically on its ink bounds.
		canvas.drawText(text, left - bounds.left, top + (textHeight + bounds.height()) / 2f - bounds.bottom, paint);
	}

	public Bitmap getBitmap() {
		return bufferBitmap;
	}
}
