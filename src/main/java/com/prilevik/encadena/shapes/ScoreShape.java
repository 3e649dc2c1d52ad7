/*
 * Renders a score string once into a bitmap and draws it at a position that can glide to a target
 * while fading out. move records the start point, target and duration. Each onDraw then
 * interpolates the position from the elapsed time and sets transparency from the same progress.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ScoreShape extends View {

	public String score;
	public int width, height, color;
	public float currentX, currentY;
	public Bitmap bufferBitmap;

	private Canvas bufferCanvas;
	private boolean animating = false;
	private long timeAnimationStart, timeAnimationDuration;
	private int sourceX, sourceY, targetX, targetY;
	private Paint paintAlpha = new Paint();


	public ScoreShape(Context context, int x, int y, int width, int height,
			String score, int color, int border) {
		super(context);

		// The bitmap is widened by border on both sides, and the text is shifted right by border
		// to stay centered within width.
		bufferBitmap = Bitmap.createBitmap(
				border * 2 + width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);

		this.score = score;
		this.color = color;
		this.width = width;
		this.height = height;
		currentX = x;
		currentY = y;

		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		// Size is fitted to the sample "222" rather than the actual score, so every score with the
		// same width and height gets the same text size.
		float textSize = TextShapeUtils.getTextSize(width, height, "222", paint);

		paint.setStrokeWidth(textSize / 18f);
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		paint.getTextBounds(score, 0, score.length(), bounds);
		int textHeight = bounds.height();
		int textWidth = bounds.width();

		paint.setColor(color);

		int textPos = width / 2 - textWidth / 2;
		// Placing the baseline at (height + text height) / 2 centers the text vertically.
		bufferCanvas.drawText(score, textPos + border, (height + textHeight) / 2,
				paint);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		float newX = currentX;
		float newY = currentY;
		
		// perc stays 1 when no move is running, which makes alpha 0, so an idle score is drawn
		// fully transparent.
		float perc = 1;
		
		if (animating) {
			long timeNow = System.currentTimeMillis();

			float timeDelta = timeNow - timeAnimationStart;
			if (timeDelta < timeAnimationDuration) {
				long despX = (targetX - sourceX);
				long despY = (targetY - sourceY);

				// Linear interpolation: moving x from 100 to 300 over 1000 ms, at 250 ms perc is
				// 0.25, x is 150 and alpha is 191.
				perc = timeDelta / timeAnimationDuration;

				newX = sourceX + despX * perc;
				newY = sourceY + despY * perc;
			} else {
				newX = targetX;
				newY = targetY;
				animating = false;
			}

			currentX = newX;
			currentY = newY;
		}

		currentX = newX;
		currentY = newY;
		
		int alpha = (int) ((1-perc)*255);
		paintAlpha.setAlpha(alpha);
		canvas.drawBitmap(bufferBitmap, newX, newY, paintAlpha);
	}
	
	public void move(int x, int y, long timeDuration){
		// Starts from wherever the shape is now, so a call during a move continues from the
		// current point.
		sourceX = (int) currentX;
		sourceY = (int) currentY;
		animating = true;
		this.timeAnimationStart = System.currentTimeMillis();
		this.timeAnimationDuration = timeDuration;
		targetX = x;
		targetY = y;
	}
	
	public void stopMoving() {
		animating=false;
	}
	
	public boolean isAnimating(){
		return animating;
	}
	
	public void recycle() {
		bufferCanvas = null;
		bufferBitmap.recycle();
		bufferBitmap = null;
	}

	public Bitmap getBitmap() {
		return bufferBitmap;
	}
}
