/*
 * Prerenders one level cell into a bitmap in the constructor, and onDraw only copies that bitmap
 * at the stored position. The cell is two stacked rounded rectangles, and the text is sized with
 * TextShapeUtils to fit a band of the cell. Once recycle is called, the bitmap is gone and onDraw
 * must not be called again.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;

/**
 * One cell of the level grid: the level's number and its best score in white on the mode's colours
 * when the level is enabled, in grey when it is locked.
 */
@SuppressLint("ViewConstructor")
public class LevelShape extends View {

	public int currentX, currentY;
	public int width, height;
	private Bitmap bufferBitmap;

	public LevelShape(Context context, int x, int y, int corner, int width, int height, String text, int score,
			int mainColor, int auxColor, boolean enabled) {
		super(context);

		currentX = x;
		currentY = y;
		this.width = width;
		this.height = height;

		bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bufferBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The outline is a twentieth of the height, at least 1 pixel; a 150-pixel cell gets a
		// 7-pixel outline.
		int border = Math.max(height / 20, 1);
		paint.setColor(enabled ? auxColor : Color.GRAY);
		// The outer rectangle shows only as a ring once the inner one, inset by the border, is
		// drawn over it.
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
		paint.setColor(enabled ? mainColor : ColorConstants.GHOST);
		canvas.drawRoundRect(new RectF(border, border, width - border, height - border), corner, corner, paint);

		// The number fills the upper part, the best score the lower third.
		paint.setColor(enabled ? Color.WHITE : Color.GRAY);
		drawCentered(canvas, paint, text, 0, (int) (height * 0.6f));
		// A score of 0 means the level has not been scored yet and is left blank.
		if (enabled && score > 0) {
			drawCentered(canvas, paint, String.valueOf(score), (int) (height * 0.6f), (int) (height * 0.3f));
		}
	}

	private void drawCentered(Canvas canvas, Paint paint, String text, int top, int textHeight) {
		// The text gets 80 percent of the cell's width and 80 percent of its band's height.
		paint.setTextSize(TextShapeUtils.getTextSize((int) (width * 0.8f), (int) (textHeight * 0.8f), text, paint));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Subtracting the bounds' left and bottom centres the drawn glyphs themselves rather than
		// the baseline origin.
		canvas.drawText(text, (width - bounds.width()) / 2f - bounds.left,
				top + (textHeight + bounds.height()) / 2f - bounds.bottom, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(bufferBitmap, currentX, currentY, null);
	}

	public void recycle() {
		bufferBitmap.recycle();
		bufferBitmap = null;
	}
}
