/*
 * Paints one embossed rounded rectangle into its own bitmap, to be stamped onto a board, or, when
 * built without a bitmap, just records a position and size for the board's hit tests.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ObstacleShape extends View {

	int shapeWidth, shapeHeight;
	int currentX, currentY;
	private Canvas bufferCanvas;
	private Bitmap bufferBitmap;
	boolean rightSide;
	Context context;

	public ObstacleShape(Context context, int x, int y, int width, int height, int shapeColor, boolean drawInternalBitmap) {
		super(context);

		shapeWidth = width;
		shapeHeight = height;
		currentX = x;
		currentY = y;
		this.context = context;

		// Only template shapes allocate a bitmap; for copies built with drawInternalBitmap false,
		// getBitmap returns null.
		if (drawInternalBitmap){
			bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(bufferBitmap);
	
			drawShape(bufferCanvas, shapeColor, 0,0);
			Rect originDest = new Rect(x, y, width, height);
			bufferCanvas.drawBitmap(bufferBitmap, originDest, originDest, null);
		}
	}
	
	public Bitmap getBitmap(){
		return bufferBitmap;
	}
	
	public void recycle() {
		bufferCanvas = null;
		bufferBitmap.recycle();
		bufferBitmap = null;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(bufferBitmap, currentX, currentY, null);
	}

	public void drawShape(Canvas canvas, int shapeColor, int x, int y) {
		Paint paint = new Paint();

        paint.setColor(shapeColor);
		paint.setAntiAlias(true);
        // The blur radius is a tenth of the height and the corner radius 30% of it, so the look
        // scales with the row height.
        paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.9f, 8, shapeHeight/10));

		RectF rect = new RectF(x, y, shapeWidth+x, shapeHeight+y);
        canvas.drawRoundRect(rect, (float) (shapeHeight*0.3), (float) (shapeHeight*0.3), paint);
	}
}
