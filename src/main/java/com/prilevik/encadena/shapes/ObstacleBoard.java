/*
 * Scrolls an endless vertical channel of obstacles and records where each piece sits, so the game
 * can test collisions and scoring against it. A tall off-screen buffer holds 60 rows. The
 * constructor fills rows 20–59, and onDraw copies a screen-high window whose top moves 20 rows
 * down the buffer in each timed cycle. When a cycle completes, drawMoreShapes moves the lower 40
 * rows to the top, clears the rest and draws 20 new rows, while previousTotalYBack accumulates
 * that shift so stored positions stay in board coordinates. isCollision and getPossibleScoring
 * convert those positions back to screen space, and reaching the configured distance stops the
 * scroll and notifies end-of-scroll listeners.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.events.EndOfScrollEvent;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class ObstacleBoard extends View {
	private static final String TAG = "PARACA";

	private long timeAnimationStart;
	private long timeAnimationDurationBack = 0;
	private boolean isAnimating = false;
	private int screenW, screenH;
	/**
	 * Top of the visible window inside the buffer, in pixels; within each cycle it runs from 0 up
	 * to heightToMoveInDurationCycle.
	 */
	private float currentYBack = 0;
	/**
	 * Total pixels the buffer content has been shifted up by drawMoreShapes; adding it to a buffer
	 * y gives the board y stored in the shape queues.
	 */
	private float previousTotalYBack = 0;
	/**
	 * Number of completed cycles already handled, so drawMoreShapes runs once when the elapsed
	 * cycle count grows.
	 */
	private long backgroundScreenCount = 0;
	private int backgroundColor;

	/**
	 * Static, so the buffer is shared by every board instance and is released through the static
	 * recycle().
	 */
	private static Bitmap bufferBitmapBack;
	private static Canvas bufferCanvasBack;
	private int shapeHeight;
	/**
	 * Left edge of the hole in the most recent row, carried between drawShapes calls so the
	 * channel continues smoothly across refills.
	 */
	private float lastObstacleShapeOffset = 0;
	/**
	 * Template shapes whose bitmaps are stamped into the buffer; the queues below hold bitmap-less
	 * copies that keep only position and size.
	 */
	private ObstacleShape obstacleBorder, obstacleCenter;
	private TargetShape targetShape;
	
	/**
	 * Entries are appended in increasing board y, which the early exit in the hit tests relies on;
	 * border entries are dropped in drawMoreShapes, while center obstacles and targets are capped
	 * at three each.
	 */
	Queue<ObstacleShape> obstaclesBorder = new LinkedList<ObstacleShape>();
	Queue<ObstacleShape> obstaclesCenter = new LinkedList<ObstacleShape>();
	Queue<TargetShape> targets = new LinkedList<TargetShape>();

	private float holeScreenWidth, countDownHoleWidth;
	private int totalDistance;
	private int totalHeight, heightToMoveInDurationCycle;
	private int distanceBeforeEnd;
	private Context context;
	
	/**
	 * Row counters for drawCenterObstacles and drawTargets; the target counter starts at -10, so
	 * the first obstacle comes on the 20th row drawn, the first target on the 30th, and from then
	 * on targets fall 10 rows after each obstacle.
	 */
	private int currentCenterObstacleSepatation = 0;
	private int currentTargetSepatation = -10;

	public ObstacleBoard(Context context, int w, int h, int shapeColor,
			int backgoundColor, long timeAnimationDurationBackPerScreenH,
			int totalDistance, int distanceBeforeEnd, float holeScreenWidth, float countDownHoleWidth) {
		super(context);

		this.context = context;
		this.screenH = h;
		this.screenW = w;
		this.totalDistance = totalDistance;
		backgroundColor = backgoundColor;
		this.holeScreenWidth = holeScreenWidth;
		this.countDownHoleWidth = countDownHoleWidth;

        float screenHeightMargin=1.5f;
		// The screen is 40 rows tall and the buffer holds 1.5 screens, i.e. 60 rows; for example h
		// = 800 gives shapeHeight 20 and totalHeight 1200.
		shapeHeight = h / 40;
		int totalRows = (int) (40 * screenHeightMargin);
		totalHeight = shapeHeight * totalRows;

		// Each cycle scrolls the 20 extra rows (400 px in that example), and its duration is
		// scaled from the per-screen time: 400 * 4000 / 800 = 2000 ms for a 4000 ms screen.
		heightToMoveInDurationCycle = totalHeight - shapeHeight
				* 40;
		timeAnimationDurationBack = heightToMoveInDurationCycle
				* timeAnimationDurationBackPerScreenH / h;

		lastObstacleShapeOffset = w / 3f / 2f;

		bufferBitmapBack = Bitmap.createBitmap(w, totalHeight,
				Bitmap.Config.RGB_565);
		bufferCanvasBack = new Canvas(bufferBitmapBack);
		bufferCanvasBack.drawColor(backgoundColor);
 
		// Converted from pixels to rows so it can be compared with getDistance().
		this.distanceBeforeEnd = distanceBeforeEnd
				/ shapeHeight;

		obstacleBorder = new ObstacleShape(context, 0, 0, screenW, shapeHeight,
				ColorConstants.BROWN, true);
		obstacleCenter = new ObstacleShape(context, 0, 0, screenW / 5,
				shapeHeight, ColorConstants.BROWN, true);
		targetShape = new TargetShape(context, 0, 0, screenW / 5,
				screenW / 5, ColorConstants.RED, true);
		// The first fill draws 40 rows starting at row 20, covering rows 20 to 59 and leaving the
		// top 20 rows as plain background.
		int firstDrawHeight = shapeHeight * 20;
		drawShapes(40, firstDrawHeight, bufferCanvasBack);
	}

	private void drawShapes(int shapesNumber, int topOffset, Canvas canvas) {
		long time_start = System.currentTimeMillis();
		Log.d(TAG, "drawShapes START");
		// Each row moves the hole's left edge by a random step in [-w/40, w/40) and clamps it to
		// [0, w*(1-holeScreenWidth)] so the hole stays on screen; with w = 400 the step stays
		// within ±10 px.
		float obstacleShapeOffset = lastObstacleShapeOffset;
		Random rand = new Random();
		for (int currentShapeIndex = 0; currentShapeIndex < shapesNumber; currentShapeIndex++) {
			obstacleShapeOffset += (float) screenW
					/ 20f * rand.nextFloat()
					- (float) screenW / 40f;
			obstacleShapeOffset = Math.max(Math.min(obstacleShapeOffset,
					(float) screenW * (1 - holeScreenWidth)), 0);

			// currentY is a buffer coordinate; previousTotalYBack is added when storing, so queue
			// entries stay valid after later buffer shifts.
			float currentY = currentShapeIndex * shapeHeight + topOffset;
			// The left border is a full-width bar placed so its right edge lands on the hole's
			// left edge; the right border starts at offset + w*holeScreenWidth, leaving a gap
			// exactly the hole width.
			float currentX = obstacleShapeOffset - screenW;

			canvas.drawBitmap(obstacleBorder.getBitmap(), currentX, currentY, null);
			obstaclesBorder.add(new ObstacleShape(context,
					(int) currentX, (int) (previousTotalYBack + currentY),
					obstacleBorder.shapeWidth, obstacleBorder.shapeHeight, 0, false));

			currentX = obstacleShapeOffset + screenW * holeScreenWidth;
			canvas.drawBitmap(obstacleBorder.getBitmap(), currentX, currentY, null);
			obstaclesBorder.add(new ObstacleShape(context,
					(int) currentX, (int) (previousTotalYBack + currentY),
					obstacleBorder.shapeWidth, obstacleBorder.shapeHeight, 0, false));

			this.drawCenterObstacles(canvas, currentY);
			this.drawTargets(canvas, currentY, obstacleShapeOffset, screenW * holeScreenWidth);
		}

		lastObstacleShapeOffset = obstacleShapeOffset;
		Log.d(TAG,
				"drawShapes: "
						+ (System.currentTimeMillis() - time_start) + " milis");
	}
	
	private void drawCenterObstacles(Canvas canvas, float currentY){
		// Every 20th row gets one center obstacle of width w/5 at a random x in [0, 4w/5), which
		// keeps its right edge within the screen.
		currentCenterObstacleSepatation++;
		if (currentCenterObstacleSepatation >= 20) {
			currentCenterObstacleSepatation=0;
			Random rand = new Random();

			int currentX = (int) (screenW * 4 / 5 * rand.nextFloat());
			canvas.drawBitmap(obstacleCenter.getBitmap(), currentX, currentY, null);
			obstaclesCenter.add(new ObstacleShape(context,
					(int) currentX, (int) (previousTotalYBack + currentY),
					obstacleCenter.shapeWidth, obstacleCenter.shapeHeight, 0, false));
			
			if (obstaclesCenter.size()>3) obstaclesCenter.poll();
		}
	}
	
	private void drawTargets(Canvas canvas, float currentY, float xStart, float width){
		currentTargetSepatation++;
		if (currentTargetSepatation >= 20) {
			currentTargetSepatation=0;
			Random rand = new Random();

			// Targets are placed inside the hole: xStart is its left edge and width its size, so x
			// ranges over [xStart, xStart + width - target width).
			int currentX = (int) (( width - targetShape.shapeWidth) * rand.nextFloat()+xStart);
			canvas.drawBitmap(targetShape.getBitmap(), currentX, currentY, null);
			targets.add(new TargetShape(context,
					(int) currentX, (int) (previousTotalYBack + currentY),
					targetShape.shapeWidth, targetShape.shapeHeight, 0, false));
			
			if (targets.size()>3) targets.poll();
		}
	}

	private void drawMoreShapes() {
		// draw the bottom to the top
		int heightToRedraw = shapeHeight * 40;
		// Copies the lowest 40 rows (buffer rows 20–59, where the window sat at the end of the
		// cycle) to rows 0–39, then clears rows 40–59; the window restarts near 0 and so still
		// shows the same content.
		Rect source = new Rect(0, totalHeight - heightToRedraw, screenW,
				totalHeight);
		Rect dest = new Rect(0, 0, screenW, heightToRedraw);
		bufferCanvasBack.drawBitmap(bufferBitmapBack, source, dest, null);

		Paint paintBack = new Paint();
		paintBack.setColor(backgroundColor);
		bufferCanvasBack.drawRect(0, heightToRedraw, screenW,
				totalHeight, paintBack);

		// Records the 20-row shift so stored board coordinates match the moved pixels.
		previousTotalYBack += (totalHeight - heightToRedraw);

		int newShapesNumber = 20;
		// Drops the border entries of the rows that scrolled off, above the buffer's new top.
		while (!obstaclesBorder.isEmpty() && obstaclesBorder.peek().currentY < previousTotalYBack)
			obstaclesBorder.poll();
		// The hole narrows geometrically with each refill, and only new rows use the new width:
		// 0.5 with a countDownHoleWidth of 0.95 becomes 0.475.
		holeScreenWidth = holeScreenWidth * countDownHoleWidth;
		// The new rows go into the cleared rows 40–59.
		drawShapes(newShapesNumber, heightToRedraw, bufferCanvasBack);
	}

	private void drawBitmap(long durationCycle, Canvas canvas, Bitmap bitmap) {
		// With animation off or a zero cycle length, nothing advances, but the window is still
		// redrawn at the last currentYBack.
		if (durationCycle > 0 && isAnimating) {
			long currentTime = System.currentTimeMillis();

			// With a 2000 ms cycle, 4500 ms after start gives timeDelta 500, perc 0.25 and a
			// window top 100 px into a 400 px cycle, and a cycle count of 2 triggers a refill if
			// only 1 had been handled.
			float timeDelta = (float) (currentTime - timeAnimationStart)
					% durationCycle;
			float perc = timeDelta / durationCycle;

			long backgroundScreenCountActual = (currentTime - timeAnimationStart)
					/ durationCycle;
			if (backgroundScreenCountActual > backgroundScreenCount) {
				backgroundScreenCount = backgroundScreenCountActual;
				this.drawMoreShapes();
			}

			currentYBack = heightToMoveInDurationCycle * perc;

			// A totalDistance of 0 scrolls without end; otherwise scrolling stops
			// distanceBeforeEnd rows early, and listeners are notified once because animation is
			// switched off before firing.
			if (totalDistance != 0)
				if (this.getDistance()+distanceBeforeEnd >= totalDistance) {
					setAnimating(false);
                    fireEndOfScrollEvent();
				}
		}

		Rect source = new Rect(0, (int) currentYBack, screenW,
				(int) currentYBack + screenH);
		Rect dest = new Rect(0, 0, screenW, screenH);
		canvas.drawBitmap(bitmap, source, dest, null);
	}
	
	/**
	 * Border bars are checked first, and center obstacles only when no border hit was found.
	 */
	public boolean isCollision(ControlledShape controlledShape){
		boolean collition = this.isCollisionInList(controlledShape, this.obstaclesBorder);
		if (!collition) collition = this.isCollisionInList(controlledShape, this.obstaclesCenter);
		return collition;
	}
	
	/**
	 * Returns 0 unless the controlled shape overlaps a target; otherwise it returns 100 scaled
	 * down by the horizontal distance between centers, and removes that target so it scores only
	 * once.
	 */
	public int getPossibleScoring(ControlledShape controlledShape){
		int score = 0;
		boolean more = true;
		Iterator<TargetShape> iter = targets.iterator();
		while (more && iter.hasNext() && score==0){
			TargetShape target= iter.next();
			// Board y is turned into screen y by subtracting both the accumulated shift and the
			// window position.
			int shapeCurrentY = (int) (target.currentY - previousTotalYBack - currentYBack);
			// The top 30% of the target does not count, so the shape's bottom must reach below it.
			int scoringMarginTopY = (int)(target.shapeHeight * 0.3);
			if ((controlledShape.currentY + controlledShape.height >= shapeCurrentY+scoringMarginTopY)
					&& (controlledShape.currentY <= target.shapeHeight+shapeCurrentY)
					&& (controlledShape.currentX + controlledShape.width >= target.currentX)
					&& (controlledShape.currentX <= target.currentX + target.shapeWidth)) {
				// Example: a target 80 wide and a controlled shape 40 wide allow a separation of
				// up to 60; centers 15 px apart score 100*(1-15/60) = 75.
				float shapesCenterSeparation = target.currentX + (target.shapeWidth/2) - controlledShape.currentX - (controlledShape.width/2);
				
				if (shapesCenterSeparation!=0) score = (int) (100*(1-Math.abs(shapesCenterSeparation)/((target.shapeWidth/2f)+(controlledShape.width/2))));
				else score = 100;
				iter.remove();
			}

			if (controlledShape.currentY + controlledShape.height > shapeCurrentY){
				more = true;
			} else {
				more = false;
				//the iterator assumes that in the list the first elements are the first ones to be drown
				//as soon as we reach one that cant be drawn, there's no need to check the rest
			}
		}
		return score;
	}
	
	private boolean isCollisionInList(ControlledShape controlledShape, Queue<ObstacleShape> obstacles){
		boolean collition = false;
		boolean more = true;
		// The hit box is shrunk by a quarter of the controlled width on each side and by half its
		// height at the top; with width 40, only the middle 20 px count horizontally.
		int collitionMarginX= (int)(controlledShape.width * 0.25);
		int collitionMarginTopY = (int) (controlledShape.height*0.5);
		Iterator<ObstacleShape> iter = obstacles.iterator();
		while (more && iter.hasNext() && !collition) {
			ObstacleShape obstacle = iter.next();
			int obstacleShapeCurrentY = (int) (obstacle.currentY - previousTotalYBack - currentYBack);
			if ((controlledShape.currentY + controlledShape.height > obstacleShapeCurrentY)
					&& (controlledShape.currentY + collitionMarginTopY < obstacle.shapeHeight+obstacleShapeCurrentY)
					&& (controlledShape.currentX + controlledShape.width - collitionMarginX > obstacle.currentX)
					&& (controlledShape.currentX + collitionMarginX < obstacle.currentX + obstacle.shapeWidth)) {
				collition = true;
			}

			if (controlledShape.currentY + controlledShape.height > obstacleShapeCurrentY){
				more = true;
			} else {
				more = false;
				//the iterator assumes that in the list the first elements are the first ones to be drown
				//as soon as we reach one that cant be drawn, there's no need to check the rest
			}
		}
		return collition;
	}

	public void setAnimating(boolean isAnimating) {
		this.isAnimating = isAnimating;
	}

	/**
	 * Sets the time origin from which drawBitmap measures elapsed cycles.
	 */
	public void startAnimating() {
		isAnimating = true;
		timeAnimationStart = System.currentTimeMillis();
	}
	
	/**
	 * Rows scrolled since the board was built: buffer shift plus window offset, divided by the row
	 * height.
	 */
	public int getDistance(){		
		return (int) ((currentYBack + previousTotalYBack) / shapeHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawBitmap(timeAnimationDurationBack, canvas, bufferBitmapBack);
	}

	/**
	 * Releases the buffer shared by all boards; the null check lets it run more than once.
	 */
	public static void recycle() {
		bufferCanvasBack = null;
		if (bufferBitmapBack != null)
			bufferBitmapBack.recycle();
		bufferBitmapBack = null;
	}

	/**
	 * Supplies ColorConstants.BLUE as the shape color and passes the other arguments through
	 * unchanged.
	 */
	public static ObstacleBoard createObstacleBoard(Context context,
			int screenW, int screenH, int backgoundColor,
			long timeAnimationDurationBackPerScreenH, int totalDistance,
			int distanceBeforeEnd, float holeScreenWidth, float countDownHoleWidth) {
		return new ObstacleBoard(
				context,
				screenW,
				screenH,
				ColorConstants.BLUE, backgoundColor,
				timeAnimationDurationBackPerScreenH, totalDistance,
				distanceBeforeEnd, holeScreenWidth, countDownHoleWidth);
	}
	
	// **********EndOfScroll EVENTS**********
	protected Vector<EndOfScrollEvent> _endOfScroll_listeners;

	/**
	 * The list is created on first use, and listeners are called in registration order.
	 */
	public void addEndOfScrollEventListener(EndOfScrollEvent listener) {
		if (_endOfScroll_listeners == null)
			_endOfScroll_listeners = new Vector<EndOfScrollEvent>();
		_endOfScroll_listeners.addElement(listener);
	}

	/**
	 * Called from drawBitmap when the end distance is reached; returns at once if no listener was
	 * ever registered.
	 */
	protected void fireEndOfScrollEvent() {
		if (_endOfScroll_listeners == null || _endOfScroll_listeners.isEmpty())
			return;
		Enumeration<EndOfScrollEvent> e = _endOfScroll_listeners.elements();
		while (e.hasMoreElements()) {
			EndOfScrollEvent listener = e.nextElement();
			listener.EndOfScroll();
		}
	}
}
