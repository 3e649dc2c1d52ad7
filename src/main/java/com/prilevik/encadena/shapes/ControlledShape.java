/*
 * Draws a single sprite that drifts by a per-frame velocity, tilts toward its recent sideways
 * motion and trails faded copies of its earlier looks. Each pass of onDraw records the current x
 * in a 20-entry history, advances the position, re-renders the off-screen buffer with a camera
 * tilt, runs any timed drop toward targetY, then paints the trail copies and finally the buffer.
 * The buffer shows the same drawable resource whatever the stored type and color, or a ghost
 * rounded rectangle while hidden. Within this class the stored type and color are only used to
 * build trail copies. changeShapeAddingTrail queues a copy of the current look, keeping at most
 * four, before switching properties.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeShape;
import com.prilevik.encadena.events.DropEvent;
import com.prilevik.virus2.R;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class ControlledShape extends View {

	public Bitmap bufferBitmap;
	public float currentX;
	public float currentY;
	public int width;
	public int height;
	public boolean upsideDown;
	public GameShapeProperties gameShapeProperties;
	public int targetX;
	public int targetY;

	private Canvas bufferCanvas;
	private Context context;
	protected Vector<DropEvent> _listeners;

	private int sourceY;

	private long timeDroppingStart;
	private long timeDroppingDuration;
	private long animatingSpeedMillisPerXScreen = 0;
	private int animatingSpeedTotalXScreen = 0;

	private boolean animating = false;
	private boolean dropping = false;
	private boolean rotating = false;
	private boolean hidden = false;
	private int targetAngleX = 0;
	private int targetAngleY = 0;

	private int borderX;
	private int borderY;
	private PointF shapeSpd = new PointF();
	private int screenW;
	private int screenH;
	private Drawable drawableShape;
	/**
	 * Recent x positions, oldest first, capped at 20 by AddTrailPosition; read both for the tilt
	 * and for placing trail copies.
	 */
	Queue<Integer> trailHistoryPosX = new LinkedList<Integer>();
	/**
	 * Earlier looks of this shape, oldest first, at most four.
	 */
	Queue<ControlledShape> trailObjects = new LinkedList<ControlledShape>();
	/**
	 * Alpha the buffer was last rendered at; getBitmap compares against it.
	 */
	private int bgAlpha = 255;

	public ControlledShape(Context context, int x, int y, int width, int height, TypeShape typeShape, int color, boolean upsideDown, int screenW, int screenH) {
		super(context);

		this.context = context;
		gameShapeProperties = new GameShapeProperties();
		gameShapeProperties.typeShape = typeShape;
		gameShapeProperties.color = color;
		this.screenH = screenH;
		this.screenW = screenW;
		this.width = width;
		this.height = height;
		this.upsideDown = upsideDown;
		// An upside-down shape starts hidden and is drawn as the ghost rounded rectangle; nothing
		// in this class clears the flag.
		hidden = upsideDown;
		// Both margins derive from the width, not the height: half of it at each side, a tenth of
		// it above and below.
		borderX = (int) (width * 0.5);
		borderY = (int) (width * 0.1);
		currentX = x;
		currentY = y;

		// Width 100 and height 60 give a 200 by 80 bitmap with the shape in the rectangle from
		// (50, 10) to (150, 70).
		bufferBitmap = Bitmap.createBitmap(borderX * 2 + width, borderY * 2 + height, Bitmap.Config.ARGB_8888);
		Rect rectShapeContainer = new Rect();
		rectShapeContainer.set(borderX, borderY, borderX + width, borderY + height);
		drawableShape = context.getResources().getDrawable(R.drawable.para_virus);
		drawableShape.setBounds(rectShapeContainer);
		redrawBufferBitmap(null);
	}

	@Override
	public void onDraw(Canvas canvas) {

		long timeNow;
		float timeDelta;
		float newX = currentX;
		float newY = currentY;

		// Recorded before moving, so the newest history entry is this frame's starting x.
		AddTrailPosition(currentX);

		canvas.save();

		if (animating) {

			Log.d("COMETAMOVING", " timeDelta: , animatingSpeedMillisPerXScreen: " + animatingSpeedMillisPerXScreen + ", animatingSpeedTotalXScreen:" + animatingSpeedTotalXScreen
					+ ", shapeSpd.x:" + shapeSpd.x);

			// The velocity is applied once per drawn frame, not scaled by elapsed time.
			newX += shapeSpd.x;
			newY += shapeSpd.y;

			// x is clamped between 0 and screenW - width, while y wraps: past the bottom it jumps
			// to 0 and above the top to screenH.
			if (newX > screenW - width) {
				newX = screenW - width;
			}
			if (newY > screenH) {
				newY = 0;
			}

			if (newX < 0) {
				newX = 0;
			}
			if (newY < 0) {
				newY = screenH;
			}

			currentX = newX;
			currentY = newY;
		}

		// trail animation
		int trailPos = Math.min(trailHistoryPosX.size(), 5);
		if (trailPos > 0) { // only add rotation effect when there is trail history
			// Takes the fifth-oldest recorded x, or the oldest when fewer than five exist; its gap
			// from the current x sets the tilt.
			Integer trailPosX = (Integer) trailHistoryPosX.toArray()[trailPos - 1];
			Matrix m = getMatrixRotateCamera(currentX - trailPosX);
			redrawBufferBitmap(m);

		}

		if (dropping) {
			timeNow = System.currentTimeMillis();
			timeDelta = timeNow - timeDroppingStart;
			// Linear interpolation from sourceY; sourceY 100, targetY 400, a 1000 ms duration and
			// 250 ms elapsed give 175. Once time is up, y snaps to targetY, dropping ends and
			// listeners are told.
			if (timeDelta < timeDroppingDuration) {
				long despY = targetY - sourceY;
				float perc = timeDelta / timeDroppingDuration;
				newY = sourceY + (despY * perc);
			} else {
				newY = targetY;
				dropping = false;
				fireDropEvent();
			}
			currentX = newX;
			currentY = newY;
		}

		int trailObjectCount = trailObjects.size();

		int trailLeftCorrention = 4 - trailObjects.size();
		for (ControlledShape controlledShape : trailObjects) {
			// Trail objects are read oldest first and use history slots five frames apart, ending
			// at slot 15. With four trail objects the slots are 0, 5, 10, 15; with two they are 10
			// and 15, so the newest copy always takes the most recent of these slots. A slot not
			// yet recorded takes the newest position.
			int trailLeft = (Integer) trailHistoryPosX.toArray()[Math.min((trailObjects.size() - trailObjectCount + trailLeftCorrention) * 5, trailHistoryPosX.size() - 1)];
			// Each copy is shifted down a quarter height and given 50 alpha per remaining count;
			// with four copies the oldest sits one height lower at alpha 200, the newest a quarter
			// height lower at alpha 50.
			int trailTop = (int) (currentY + trailObjectCount * (height * 0.25f));
			int alpha = trailObjectCount * 50;
			canvas.drawBitmap(controlledShape.getBitmap(alpha), trailLeft, trailTop, null);
			trailObjectCount--;
		}

		// Offset by the margins so the shape rectangle inside the buffer lands on the current
		// position.
		canvas.drawBitmap(bufferBitmap, newX - borderX, newY - borderY, null);

		canvas.restore();
	}

	/**
	 * Turns a horizontal displacement into a Z tilt of atan(movement / (7 * height)) in degrees,
	 * clamped to plus or minus 10; with height 60, movement 42 gives about 5.7 degrees and
	 * movement 100 about 13.4, clamped to 10. The translations pivot it at the bottom center of
	 * the shape rectangle.
	 */
	private Matrix getMatrixRotateCamera(float movement) {
		Camera camera = new Camera();
		Matrix m = new Matrix();
		camera.save();

		int verticalValueForRotarion = height * 7;
		double angleZRadians = Math.atan(movement / verticalValueForRotarion);
		camera.rotateZ((float) Math.max(Math.min(Math.toDegrees(angleZRadians), 10), -10));
		camera.getMatrix(m);
		camera.restore();
		m.preTranslate(-((width + borderX * 2) / 2), -(height + borderY));
		m.postTranslate((width + borderX * 2) / 2, height + borderY);
		return m;
	}

	/**
	 * Starts a timed drop from the current y to y over millis; onDraw finishes it and fires the
	 * drop event.
	 */
	public void drop(int y, long millis) {
		sourceY = (int) currentY;
		dropping = true;
		timeDroppingStart = System.currentTimeMillis();
		timeDroppingDuration = millis;
		targetY = y;
	}

	public void stopDroping() {
		dropping = false;
	}

	public boolean isDropping() {
		return dropping;
	}

	public void rotate(int x, int y, long millis) {
		rotating = true;
		targetAngleX = x;
		targetAngleY = y;
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isRotating() {
		return rotating;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Afterwards the buffer is null, so the view must not be drawn and getBitmap must not be
	 * called again.
	 */
	public void recycle() {
		bufferCanvas = null;
		bufferBitmap.recycle();
		bufferBitmap = null;
	}

	public void setSpeed(float spdx, float spdy) {
		shapeSpd.x = spdx;
		shapeSpd.y = spdy;
		animating = true;
	}

	public Bitmap getBitmap(int alpha) {
		// The buffer is re-rendered, at the requested alpha, only when it differs from the
		// previous request.
		if (bgAlpha != alpha) {
			bgAlpha = alpha;
			redrawBufferBitmap(null);
		}

		return bufferBitmap;
	}

	public void changeShapeAddingTrail(GameShapeProperties shapeProperties) {

		// The copy takes the current, pre-change type and color and is never hidden.
		ControlledShape newObjectTrail = new ControlledShape(getContext(), 0, 0, width, height, gameShapeProperties.typeShape, gameShapeProperties.color, false, screenW, screenH);
		trailObjects.add(newObjectTrail);

		// First in, first out, so a fifth copy evicts the oldest.
		if (trailObjects.size() > 4) {
			trailObjects.remove();
		}

		gameShapeProperties.typeShape = shapeProperties.typeShape;
		gameShapeProperties.color = shapeProperties.color;

		redrawBufferBitmap(null);
	}

	/**
	 * Reuses the one buffer, clearing it to transparent first so no earlier frame shows through;
	 * m, when given, transforms everything drawn after it.
	 */
	private void redrawBufferBitmap(Matrix m) {
		bufferBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
		bufferCanvas = new Canvas(bufferBitmap);

		if (m != null) {
			bufferCanvas.concat(m);
		}

		if (hidden) {
			Paint paint = new Paint();
			paint.setColor(ColorConstants.GHOST);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(height / 10);
			paint.setAntiAlias(true);
			paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.8f, 10, height / 10));

			RectF rect = new RectF();
			rect.set(borderX, borderY, width + borderX, height + borderY);
			bufferCanvas.drawRoundRect(rect, (float) (height * 0.3), (float) (height * 0.3), paint);
		} else {
			drawableShape.setAlpha(bgAlpha);
			drawableShape.draw(bufferCanvas);
		}
	}

	public void AddTrailPosition(float x) {
		trailHistoryPosX.add((int) x);
		if (trailHistoryPosX.size() > 20) {
			trailHistoryPosX.remove();
		}
	}

	/**
	 * Returns the live velocity object, so changing it changes the motion without calling
	 * setSpeed.
	 */
	public PointF getShapeSpd() {
		return shapeSpd;
	}

	// addListener
	public void addDropEventListener(DropEvent listener) {
		if (_listeners == null) {
			_listeners = new Vector<DropEvent>();
		}
		_listeners.addElement(listener);
	}

	/**
	 * Calls Dropped on every listener in the order they were added, passing this shape.
	 */
	protected void fireDropEvent() {
		if (_listeners != null && !_listeners.isEmpty()) {
			for (Enumeration<DropEvent> e = _listeners.elements(); e.hasMoreElements();) {
				DropEvent listener = e.nextElement();
				listener.Dropped(this);
			}
		}
	}
}
