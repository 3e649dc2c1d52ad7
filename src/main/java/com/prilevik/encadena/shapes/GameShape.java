/*
 * Draws one flat shape (circle, square, triangle, two kinds of cross, leaf or diamond) in its
 * color with an emboss, or a ghost rounded rectangle while hidden, from a bitmap with a margin of
 * 5% of the width on each side. move() sets up a timed straight-line slide and rotate() a timed 3D
 * flip; onDraw advances both from the wall clock, re-rendering the buffer through a camera matrix
 * while flipping. A hidden shape is revealed once a flip angle reaches 90 degrees or the flip
 * ends. pause() stops both from advancing and resume() shifts their start times by the paused
 * span.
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
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeShape;
import com.prilevik.encadena.events.DropEvent;

import java.util.Enumeration;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class GameShape extends View {

	public Bitmap bufferBitmap;
	public float currentX;
	public float currentY;
	public int width;
	public int height;
	public boolean upsideDown;
	public GameShapeProperties gameShapeProperties = new GameShapeProperties();

	private Canvas bufferCanvas;
	private ShapeDrawable mDrawable;
	protected Vector<DropEvent> _listeners;
	private int sourceX;
	private int sourceY;

	private long timeAnimationStart;
	private long timeAnimationDuration;
	private long timeRotatingStart;
	private long timeRotatingDuration;
	/**
	 * Nonzero while paused; onDraw then skips all updates.
	 */
	private long timePauseStart = 0;

	private boolean animating = false;
	private boolean rotating = false;
	private boolean hidden = false;
	private int targetX;
	private int targetY;
	private int targetAngleX = 0;
	private int targetAngleY = 0;

	private int border;

	public GameShape(Context context, int x, int y, int width, int height, TypeShape typeShape, int color, boolean upsideDown) {
		super(context);

		gameShapeProperties.typeShape = typeShape;
		gameShapeProperties.color = color;
		this.width = width;
		this.height = height;
		this.upsideDown = upsideDown;
		// Upside-down shapes start hidden until a rotation reveals them.
		hidden = upsideDown;
		border = (int) (width * 0.05);
		currentX = x;
		currentY = y;

		redrawBufferBitmap(null);
	}

	@Override
	public void onDraw(Canvas canvas) {

		long timeNow;
		float timeDelta;
		float newX = currentX;
		float newY = currentY;

		canvas.save();

		// While paused, position and buffer stay as they were and the last frame is redrawn.
		if (timePauseStart == 0) {
			if (animating) {

				timeNow = System.currentTimeMillis();
				timeDelta = timeNow - timeAnimationStart;
				// Linear interpolation on both axes; from (0, 0) to (200, 100) over 1000 ms, 400
				// ms in gives (80, 40). At the end the shape snaps to the target, stops, and
				// fireDropEvent runs.
				if (timeDelta < timeAnimationDuration) {
					long despX = targetX - sourceX;
					long despY = targetY - sourceY;
					float perc = timeDelta / timeAnimationDuration;
					newX = sourceX + (despX * perc);
					newY = sourceY + (despY * perc);
				} else {
					newX = targetX;
					newY = targetY;
					animating = false;
					fireDropEvent();
				}
				currentX = newX;
				currentY = newY;
			}

			if (rotating) {
				timeNow = System.currentTimeMillis();
				timeDelta = timeNow - timeRotatingStart;
				if (timeDelta < timeRotatingDuration) {
					// The buffer is rebuilt every frame at the angle for the elapsed time.
					Matrix m = getMatrixRotateCamera(timeDelta);
					redrawBufferBitmap(m);
				} else {
					// hidden is forced off and the final frame uses the full duration, so the flip
					// lands on the target angles even if the last frame comes late.
					hidden = false;
					Matrix m = getMatrixRotateCamera(timeRotatingDuration);
					redrawBufferBitmap(m);
					rotating = false;
				}
				currentX = newX;
				currentY = newY;
			}

		}
		canvas.drawBitmap(bufferBitmap, newX - border, newY - border, null);

		canvas.restore();
	}

	/**
	 * Scales each target angle by the elapsed fraction; only a positive target turns, so a zero or
	 * negative one leaves that axis at 0.
	 */
	private Matrix getMatrixRotateCamera(float timeDelta) {
		Camera camera = new Camera();
		Matrix m = new Matrix();
		camera.save();
		float perc = timeDelta / timeRotatingDuration;
		int newAngleX = 0;
		if (targetAngleX > 0) {
			newAngleX = (int) (targetAngleX * perc);
			// Crossing 90 degrees switches a hidden shape to its real look for the rest of the
			// flip.
			if (hidden && newAngleX >= 90) {
				hidden = false;
			}
		}

		camera.rotateX(newAngleX);

		int newAngleY = 0;
		if (targetAngleY > 0) {
			newAngleY = (int) (targetAngleY * perc);
			if (hidden && newAngleY >= 90) {
				hidden = false;
			}
		}

		// The Y turn runs from 180 toward 180 - target; with a target of 180 over 1000 ms, at 500
		// ms it is 90, edge-on and revealed, and at the end 0, face-on.
		camera.rotateY(180 - newAngleY);

		camera.getMatrix(m);
		camera.restore();
		// The rotation pivots at ((width + border) / 2, (height + border) / 2) in the buffer
		// instead of its origin; width 100 and height 60 give border 5 and pivot (52, 32).
		m.preTranslate(-((width + border) / 2), -((height + border) / 2));
		m.postTranslate((width + border) / 2, (height + border) / 2);
		return m;
	}

	/**
	 * The slide starts from the current position truncated to whole pixels, and its clock starts
	 * now.
	 */
	public void move(int x, int y, long millis) {
		sourceX = (int) currentX;
		sourceY = (int) currentY;
		animating = true;
		timeAnimationStart = System.currentTimeMillis();
		timeAnimationDuration = millis;
		targetX = x;
		targetY = y;
	}

	/**
	 * Ends a move where it is without running fireDropEvent.
	 */
	public void stopMoving() {
		animating = false;
	}

	public void rotate(int x, int y, long millis) {
		rotating = true;
		timeRotatingStart = System.currentTimeMillis();
		timeRotatingDuration = millis;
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
	 * Calling it again while paused moves the pause start later, shortening the shift resume
	 * applies.
	 */
	public void pause() {
		timePauseStart = System.currentTimeMillis();

	}

	public void resume() {
		// The animation and rotation starts are pushed forward by the pause length so both resume
		// where they stopped. A zero start means move() or rotate() was never called.
		long timeNow = System.currentTimeMillis();
		if (timeAnimationStart != 0) {
			timeAnimationStart += (timeNow - timePauseStart);
		}
		if (timeRotatingStart != 0)
			timeRotatingStart += (timeNow - timePauseStart);

		timePauseStart = 0;
	}

	public void recycle() {
		bufferCanvas = null;
		bufferBitmap.recycle();
		bufferBitmap = null;
	}

	/**
	 * A new bitmap replaces the buffer on every redraw, so a returned one goes stale after the
	 * next redraw.
	 */
	public Bitmap getBitmap() {
		return bufferBitmap;
	}

	private void redrawBufferBitmap(Matrix m) {
		// Width 100 and height 60 give a 110 by 70 bitmap.
		bufferBitmap = Bitmap.createBitmap(width + border * 2, height + border * 2, Bitmap.Config.ARGB_8888);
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
			paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 10, height / 10));

			RectF rect = new RectF();
			rect.set(border, border, width + border, height + border);
			bufferCanvas.drawRoundRect(rect, (float) (height * 0.3), (float) (height * 0.3), paint);
		} else {
			switch (gameShapeProperties.typeShape) {
			case CIRCLE:
				mDrawable = new ShapeDrawable(new OvalShape());
				break;
			case SQUARE:
				mDrawable = new ShapeDrawable(new RectShape());
				break;
			case TRIANGLE:
				// Path shapes are laid out in a width by height space that the drawable scales
				// onto its bounds.
				mDrawable = new ShapeDrawable(new PathShape(getEquilateralTriangle(), width, height));
				break;
			case CROSS:
				mDrawable = new ShapeDrawable(new PathShape(getCross(), width, height));
				break;
			case VERTICAL_CROSS:
				mDrawable = new ShapeDrawable(new PathShape(getVCross(), width, height));
				break;
			case LEAF:
				mDrawable = new ShapeDrawable(new PathShape(getLeaf(), width, height));
				break;
			case DIAMOND:
				mDrawable = new ShapeDrawable(new PathShape(getDiamond(), width, height));
				break;
			default:
				mDrawable = new ShapeDrawable(new OvalShape());
			}

			mDrawable.getPaint().setColor(gameShapeProperties.color);
			mDrawable.getPaint().setAntiAlias(true);
			mDrawable.getPaint().setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.8f, 10, width / 10));
			// Bounds sit one pixel up and left of the margin.
			mDrawable.setBounds(border - 1, border - 1, width + border - 1, height + border - 1);
			mDrawable.draw(bufferCanvas);

		}
	}

	/**
	 * Base along the bottom edge with the apex width above it, so the apex touches the top only
	 * when width equals height.
	 */
	private Path getEquilateralTriangle() {

		Path path = new Path();

		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width / 2, height - width);
		path.lineTo(0, height);

		return path;
	}

	/**
	 * Twelve points on a quarter grid form a diagonal X whose arms end on the edges.
	 */
	private Path getCross() {

		Path path = new Path();

		path.moveTo(width / 4, 0);
		path.lineTo(width * 2 / 4, height / 4);
		path.lineTo(width * 3 / 4, 0);
		path.lineTo(width, height / 4);
		path.lineTo(width * 3 / 4, height * 2 / 4);
		path.lineTo(width, height * 3 / 4);
		path.lineTo(width * 3 / 4, height);
		path.lineTo(width * 2 / 4, height * 3 / 4);
		path.lineTo(width / 4, height);
		path.lineTo(0, height * 3 / 4);
		path.lineTo(width / 4, height * 2 / 4);
		path.lineTo(0, height / 4);

		return path;
	}

	/**
	 * A plus sign whose arms span the middle half of the width and height.
	 */
	private Path getVCross() {

		Path path = new Path();

		path.moveTo(width / 4, 0);
		path.lineTo(width * 3 / 4, 0);
		path.lineTo(width * 3 / 4, height / 4);
		path.lineTo(width, height / 4);
		path.lineTo(width, height * 3 / 4);
		path.lineTo(width * 3 / 4, height * 3 / 4);
		path.lineTo(width * 3 / 4, height);
		path.lineTo(width * 1 / 4, height);
		path.lineTo(width * 1 / 4, height * 3 / 4);
		path.lineTo(0, height * 3 / 4);
		path.lineTo(0, height * 1 / 4);
		path.lineTo(width / 4, height / 4);
		path.lineTo(width / 4, 0);

		return path;
	}

	/**
	 * Two quarter arcs join the bottom-left corner to the top-right corner, bulging to opposite
	 * sides into a lens.
	 */
	private Path getLeaf() {

		Path path = new Path();
		path.moveTo(0, height);
		path.arcTo(new RectF(0, 0, width * 2, height * 2), 180, 90);
		path.arcTo(new RectF(-width, -height, width, height), 0, 90);

		return path;
	}

	/**
	 * Joins the midpoints of the four edges.
	 */
	private Path getDiamond() {

		Path path = new Path();
		path.moveTo(width / 2, 0);
		path.lineTo(width, height / 2);
		path.lineTo(width / 2, height);
		path.lineTo(0, height / 2);
		path.lineTo(width / 2, 0);

		return path;
	}

	// addListener
	public void addDropEventListener(DropEvent listener) {
		if (_listeners == null) {
			_listeners = new Vector<DropEvent>();
		}
		_listeners.addElement(listener);
	}

	protected void fireDropEvent() {
		if (_listeners != null && !_listeners.isEmpty()) {
			for (Enumeration<DropEvent> e = _listeners.elements(); e.hasMoreElements();) {
				e.nextElement();
			}
		}
	}
}
