/*
 * Runs one round of a falling-shape game on a SurfaceView: the player steers a shape sideways,
 * either with the accelerometer or with two on-screen buttons, while an ObstacleBoard scrolls and
 * a ScoreBoard counts hits and score. The constructor reads the GameContext from the activity
 * intent and calls newGame, which shows the start dialog and then builds the shape, the score
 * board and the obstacle board; pressing Play starts both boards. Each frame, onDraw paints
 * everything and also runs the collision and goal checks, so game logic advances with drawing. The
 * boards report back through the event interfaces, and every way a round ends (collision, time,
 * landing) leads into gameOver or LevelCompleted, which clear gaming and post a result dialog to
 * the UI thread.
 */
package com.prilevik.encadena;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilevik.encadena.config.Configurator;
import com.prilevik.encadena.config.GameContext;
import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeButton;
import com.prilevik.encadena.enums.TypeShape;
import com.prilevik.encadena.enums.TypeSoundFX;
import com.prilevik.encadena.events.DropEvent;
import com.prilevik.encadena.events.EndOfScrollEvent;
import com.prilevik.encadena.events.LevelCompletedEvent;
import com.prilevik.encadena.events.TimeCompletedEvent;
import com.prilevik.encadena.events.TimeOutEvent;
import com.prilevik.encadena.interfaces.Workable;
import com.prilevik.encadena.shapes.ButtonImage;
import com.prilevik.encadena.shapes.ControlledShape;
import com.prilevik.encadena.shapes.GameShape;
import com.prilevik.encadena.shapes.GameShapeProperties;
import com.prilevik.encadena.shapes.ObstacleBoard;
import com.prilevik.encadena.shapes.ScoreBoard;
import com.prilevik.encadena.shapes.ScoreShape;
import com.prilevik.encadena.threads.WorkingThread;
import com.prilevik.encadena.utils.AudioUtils;
import com.prilevik.encadena.utils.preferences.Preferences;
import com.prilevik.virus2.R;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("WrongCall")
class GameFramework
	extends SurfaceView 
	implements SurfaceHolder.Callback, SensorListener, Workable, TimeOutEvent, 
			   LevelCompletedEvent, TimeCompletedEvent, EndOfScrollEvent, DropEvent
{
	private static final String TAG = "COMETA";
	
	/**
	 * Deserialized from the "GameContext" intent extra; holds the mode and level that drive board
	 * sizes, goals, timings and record rules. It stays null if the intent has no extras.
	 */
	private GameContext gameContext;
	private ObstacleBoard obstacleBoard;
	private ScoreBoard scoreBoard;
	/**
	 * Floating score label for the latest hit; replaced on each score.
	 */
	private ScoreShape scoreShape;
	/**
	 * Brown "50" labels shown alongside scoreShape, one per upside-down game shape at the moment
	 * of scoring; cleared on each new score.
	 */
	private ArrayList<ScoreShape> scoreShapesGhost = new ArrayList<ScoreShape>();
	private ControlledShape controlledShape;
	/**
	 * Each loop that reads this array skips null slots; createControlledShape resets it to an
	 * array of nulls sized by level.shapesNumber.
	 */
	private GameShape[] gameShape = new GameShape[0];
	
	int framesCount = 0;
	int framesCountAvg = 0;

	long now;
	
	long framesTimer = 0L;
	
	Paint fpsPaint = new Paint();
		
	/**
	 * True while a round may react to input and end; cleared while createGameBoard builds, and by
	 * gameOver and LevelCompleted, which both check it so that a round ends only once.
	 */
	private boolean gaming = true;
	/**
	 * Set while the controlled shape is being rebuilt, so touch input leaves it alone.
	 */
	private boolean creatingShapes = false;
	/**
	 * Set true only by pauseGame; while set, onDraw hides the shapes and input, goal checks and
	 * sensor steering are blocked.
	 */
	private boolean pause = false;
	boolean loaded = false;
	
	private int screenW;
	private int screenH;	
	private int shapesNumber;
	private int shapeWidht;
	private int shapeHeight;
	
	private WorkingThread thread;
	
	/**
	 * User preference that multiplies every steering speed, from the buttons and from the
	 * accelerometer alike.
	 */
	private float motionSensivility;
	/**
	 * Screen width over a 320-pixel base, so speeds scale with the display: a screen 480 pixels
	 * wide gives 1.5.
	 */
	private float movementSpeedRatio;
	/**
	 * Created only when motion control is 2 (on-screen buttons), and onDraw draws them only in
	 * that mode too.
	 */
	private ButtonImage buttonLeft;
	private ButtonImage buttonRight;
	
	/**
	 * Y of the controlled shape when its final drop began; 0 means no drop has started, and
	 * getDistance then reports the board distance alone.
	 */
	private int startDroppingY = 0;
	/**
	 * Y the drop ends at: the screen height minus the shape height.
	 */
	private int endDroppingY = 0;
	
	/**
	 * Side of the square dialog button bitmaps, 20% of the shorter screen side: 96 pixels on a
	 * 480x800 screen.
	 */
	private int dialogButtonSize;
	
	@SuppressWarnings("deprecation")
	public GameFramework(Context context) 
	{
		super(context);
		
		// The drawing thread is made now but started only in surfaceCreated.
		thread = new WorkingThread(getHolder(), this);
		
		getHolder().setFormat(PixelFormat.RGB_565);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;   
		
		// The context must be a GameActivity; the cast throws otherwise.
		Bundle extras = ((GameActivity)context).getIntent().getExtras();
		
		if (extras != null)
			gameContext = (GameContext)extras.getSerializable("GameContext");
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// Full display size at first; onSizeChanged later replaces it with the view's own size.
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
		movementSpeedRatio = screenW / 320.0f;
		dialogButtonSize = (int)(Math.min(screenW, screenH) * 0.2);
		
		motionSensivility = Preferences.motionSensivility(getContext());
		
		// Mode 2 places two square buttons, each 30% of the width, at 80% of the screen height,
		// one near each side: on a 480x800 screen they sit at x 24 and 312, y 640, and are 144
		// wide.
		if (Preferences.motionControl(getContext()) == 2)
		{
			buttonLeft = new ButtonImage(getContext(), (int)(screenW * 0.05), (int)(screenH * 0.8), (int)(screenW * 0.3), (int)(screenW * 0.3), TypeButton.LEFT, 0, ColorConstants.BUTTON_CONTROL, "");
			buttonRight = new ButtonImage(getContext(), (int)(screenW * 0.65), (int)(screenH * 0.8), (int)(screenW * 0.3), (int)(screenW * 0.3), TypeButton.RIGHT, 0, ColorConstants.BUTTON_CONTROL, "");
		}
		
		// Builds the first round and shows its start dialog; play begins only when that dialog is
		// closed.
		newGame(true);
		
        // These surface callbacks start and stop the drawing thread.
        getHolder().addCallback(this);
        setFocusable(true);
	}

	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{		
	    super.onSizeChanged(w, h, oldw, oldh);
	    
	    // Touch zones and bounds follow the view size from here on, but movementSpeedRatio is only
	    // recomputed on the next accelerometer event.
	    screenW = w;
	    screenH = h;
	}
	
	/**
	 * In button mode, down and move events in the bottom third of the screen raise the shape's
	 * horizontal speed (right half) or lower it (left half) by movementSpeedRatio times
	 * motionSensivility per event, capped at ten times that step; lifting the finger stops the
	 * shape. With ratio 1.5 and sensitivity 1, each event adds 1.5, up to a cap of 15. Exceptions,
	 * such as a missing controlled shape, are swallowed, and true is returned so the view keeps
	 * getting the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{	
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		try
		{
			switch(event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:				
					
					if (gaming && !creatingShapes && !pause)
					{
						if (Preferences.getUserAlias(getContext()).equals("Debuguelon") && controlledShape != null)
							controlledShape.currentX = (int)(x - controlledShape.width / 2);
					
						if (Preferences.motionControl(getContext()) == 2 && y >= screenH * 0.66)
						{
							if (x >= screenW * 0.5)
							{
								// The step is added to the current x speed, so repeated move
								// events build speed up toward the cap instead of setting a fixed
								// value.
								controlledShape.setSpeed(Math.min(controlledShape.getShapeSpd().x += movementSpeedRatio * 1.0f * motionSensivility, 10.0f * movementSpeedRatio * motionSensivility), 0.0f);
							}
							else
								controlledShape.setSpeed(Math.max(controlledShape.getShapeSpd().x -= movementSpeedRatio * 1.0f * motionSensivility, -10.0f * movementSpeedRatio * motionSensivility), 0.0f);
						}
					}
					
					break;
			
				case MotionEvent.ACTION_UP:
					
					// Lifting the finger stops the shape even while paused or between rounds.
					controlledShape.setSpeed(0.0f, 0.0f);
					
					break;
			}
		}
		catch(Exception ex) {}	
		
		return true;
	}
	
	/**
	 * Draws back to front: obstacle board, controlled shape, score board, game shapes, score
	 * labels, then the control buttons. While not paused it also runs checkCollision on every
	 * frame, and checkGoal while gaming, so rounds end from here. Any exception ends the frame
	 * silently. The Log.d lines time each stage from timeStart.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		 
		try
		{
			long timeStart = System.currentTimeMillis();
		 		 
			Log.d("COMETA_ONDRAW", "START");
			
			this.obstacleBoard.onDraw(canvas);
			 
			Log.d("COMETA_ONDRAW", "BACKGROUD: " + (System.currentTimeMillis() - timeStart) + " milis");
			 
			if (!pause && controlledShape != null)
				controlledShape.onDraw(canvas);
			
			Log.d("COMETA_ONDRAW", "CONTROLLED SHAPE: " + (System.currentTimeMillis() - timeStart) + " milis");
			
			// The score board shows the distance from getDistance as its hit count, which
			// checkGoal then compares with the level goal.
			scoreBoard.setHits(getDistance());
			
			this.scoreBoard.onDraw(canvas);
			 
			if (!this.pause)
			{
				for (GameShape shape : this.gameShape)
				{
					if (shape != null)
						shape.onDraw(canvas);
				}
				 
				// Checked once per unpaused frame; a collision ends the round through gameOver.
				checkCollision();
				 
				if(this.scoreShape != null && this.scoreShape.isAnimating())
					scoreShape.onDraw(canvas);
				
				for (ScoreShape scoreShapeGhost : scoreShapesGhost)
				{
					if(scoreShapeGhost != null && scoreShapeGhost.isAnimating())
						scoreShapeGhost.onDraw(canvas);
				}
			}
			
			Log.d("COMETA_ONDRAW", "SHAPES: " + (System.currentTimeMillis() - timeStart) + " milis");
			
			// The buttons are drawn only in mode 2, matching the constructor, which creates them
			// only then.
			if (Preferences.motionControl(getContext()) == 2)
			{
				buttonLeft.onDraw(canvas);
				buttonRight.onDraw(canvas);
			}  
			
			if (!pause && gaming)
				checkGoal();
			
			Log.d("COMETA_ONDRAW", "SCOREBOARD: " + (System.currentTimeMillis() - timeStart) + " milis");
			
			Log.d("COMETA_ONDRAW", "BUTTONS: " + (System.currentTimeMillis() - timeStart) + " milis");
            
			Log.d("COMETA_ONDRAW", "END: " + (System.currentTimeMillis() - timeStart) + " milis");
		}
		catch(Exception ex) {}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{ 
		// A Java Thread can be started only once, so a surface created again gets a new thread
		// once the old one has ended.
		if (thread.getState() == Thread.State.TERMINATED)
			thread = new WorkingThread(getHolder(), this);
		
		// The running flag is set before start so the thread's loop begins enabled.
		thread.setRunning(true);
		
		try
		{
			thread.start();
		}
		catch(Exception ex) {}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{ 
		// Clears the running flag, then joins the thread, retrying after any interrupt, so the
		// method returns only after the thread has ended.
		boolean retry = true;
		
		thread.setRunning(false);
		
		while (retry) 
		{
			try
			{
				thread.join();
				retry = false;
			} 
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Toggles pause for a round in play. While the score board runs, it freezes the board, the
	 * obstacle scroll and the game shapes, shows the pause dialog and returns true. When already
	 * paused, it resumes them and returns false. Outside a round (gaming false) it does nothing
	 * and returns false.
	 */
	public boolean pauseGame()
	{
		if (gaming)
		{
			if (scoreBoard.IsRunning())
			{
				pause = true;
				scoreBoard.pause();
				obstacleBoard.setAnimating(false);
			 
				for (GameShape shape : this.gameShape)
				{
					if (shape != null)
						shape.pause();
				}
				
				showPauseDialog();
				
				return true;
			}
			else if (pause)
			{
				pause = false;
				
				for (GameShape shape : this.gameShape)
				{
					if (shape != null)
						shape.resume();
				}
				
				scoreBoard.resume();
				obstacleBoard.setAnimating(true);
			}
		}
		
		return false;
	}
	
	/**
	 * A collision stops the scroll and the shape's drop before gameOver. Scoring is still checked
	 * afterwards, but Scored ignores it once gameOver has cleared gaming.
	 */
	private void checkCollision()
	{
		if (obstacleBoard.isCollision(controlledShape))
		{  
			obstacleBoard.setAnimating(false);
			controlledShape.stopDroping();
			
			gameOver(getContext().getString(R.string.game_over), false);
		}
		 
		int score = obstacleBoard.getPossibleScoring(controlledShape);
		
		if (score > 0)
		{
			Scored(score);
		}
	}
	
	/**
	 * A level goal of 0 turns the check off. Otherwise the distance must equal the goal exactly,
	 * which getDistance reaches when the shape lands.
	 */
	private void checkGoal()
	{
		if (gameContext.level.hits != 0 && scoreBoard.getHits() == gameContext.level.hits)
		{
			LevelCompleted();
		}
	}
	
	/**
	 * Picks uniformly among the first colorCount of seven colours in a fixed order; a count of 0,
	 * a negative count or one above 7 uses all seven. With colorCount 3 the result is red, blue or
	 * orange.
	 */
	private int getRandomColor(int colorCount)
	{
		int maxValue = (colorCount <= 0 || colorCount > 7) ? 7 : colorCount;
		Random rand = new Random();
		int c = rand.nextInt(maxValue);
		int color;
		switch (c)
		{	
			case 0:
			{
				color = ColorConstants.RED;
				break;
			}
			case 1:
			{
				color = ColorConstants.BLUE;
				break;
			}
			case 2:
			{
				color = ColorConstants.ORANGE;
				break;
			}
			case 3:
			{
				color = ColorConstants.GREEN;
				break;
			}
			case 4:
			{
				color = ColorConstants.PURPLE;
				break;
			}
			case 5:
			{
				color = ColorConstants.YELLOW;
				break;
			}
			case 6:
			{
				color = ColorConstants.BROWN;
				break;
			}
			default:
			{
				color = Color.BLACK;
				break;
			}
		}
		
		return color;
	}
	
	/**
	 * Same rule for shape types: the first typeShapeCount enum constants, or all of them when the
	 * count is out of range.
	 */
	private TypeShape getRandomTypeShape(int typeShapeCount)
	{
		int maxValue = (typeShapeCount <= 0 || typeShapeCount > TypeShape.values().length) ? TypeShape.values().length : typeShapeCount;
		Random rand = new Random();
		int s = rand.nextInt(maxValue);
		
		return TypeShape.values()[s];
	}
	
	/**
	 * Plays the intro sound, clears pause, shows the start dialog and then builds a fresh board.
	 */
	private void newGame(boolean showInitialMessage)
	{
		AudioUtils.playSound(getContext(), TypeSoundFX.GAME_INTRO);
		
		pause = false;
		
		// El diálogo inicial es el que arranca el marcador y la animación, se muestra siempre
		showInitialDialog();
		
		// The dialog shown just before reads the scoreBoard and obstacleBoard fields only when
		// clicked, so it reaches the boards built here.
		createGameBoard();
	}
	
	/**
	 * Floats the score text from the shape's position to 40% of the screen height with a duration
	 * of 1000. For each upside-down game shape it also adds a brown 50 label rising from that
	 * shape's x, plus 50 extra points. On a 480x800 screen the labels are 72 by 81 and end at y
	 * 320.
	 */
	private void showScoreAchieved(int shapeX, int shapeY, String text, int color)
	{
		int width = (int)(screenW * 0.15f);
		int height = (int)(screenW * 0.17f);
		int finalY = (int)(screenH * 0.4f);
		
		scoreShape = new ScoreShape(getContext(), shapeX, shapeY, width, height, text, color, (int)(screenW * 0.1));
		scoreShape.move(shapeX, finalY, 1000);
		
		scoreShapesGhost.clear();
		
		for (GameShape shape : gameShape)
		{
			if (shape != null)
			{
				if (shape.upsideDown)
				{	
					ScoreShape scoreShapeGhost = new ScoreShape(getContext(), (int)shape.currentX, shapeY, width, height, String.valueOf(50), ColorConstants.BROWN, (int)(screenW * 0.1));
					
					scoreShapeGhost.move((int)shape.currentX, finalY, 1000);
					
					scoreShapesGhost.add(scoreShapeGhost);
					
					scoreBoard.addPoints(50);
				}
			}
		}
	}
	
	/**
	 * Keeps gaming false during the build so input and end events are ignored. Any exception is
	 * swallowed, and gaming is set true regardless.
	 */
	private void createGameBoard()
	{
		gaming = false;
		
		try
		{	
			createControlledShape();
			createScoreBoard();
			
			// Single-level modes give the obstacle board no distance goal (0).
			int distanceGoal = !gameContext.mode.monoLevel ? gameContext.level.hits : 0;
			// Space left under the shape, which is why the shape is built first: on 480x800 the
			// shape sits at y 77 and is 111 tall, giving 800 - 77 - 111 = 612.
			int distanceBeforeEnd = (int)(screenH - controlledShape.currentY - controlledShape.height);
			
			obstacleBoard = ObstacleBoard.createObstacleBoard(getContext(), screenW, screenH, gameContext.mode.auxColor, 
															  gameContext.level.timeAnimationDurationBackPerScreenHMillis,
						  								      distanceGoal, distanceBeforeEnd, gameContext.mode.holeScreenWidth,
						  								      gameContext.mode.countDownHoleWidth);
			
			// The board's end-of-scroll event starts the final drop in EndOfScroll.
			obstacleBoard.addEndOfScrollEventListener(this);
		}
		catch(Exception ex) {}
		
		gaming = true;
	}
	
	/**
	 * Sizes the shape at 18% of the shorter screen side with a 1.3 height ratio, centred
	 * horizontally and placed at 0.7 of its height from the top: on 480x800 that is 86 by 111 at
	 * (197, 77). It also resets gameShape to empty slots and registers this view for the
	 * drop-finished event.
	 */
	private void createControlledShape()
	{
		creatingShapes = true;
		
		shapesNumber = gameContext.level.shapesNumber;	
		gameShape = new GameShape[shapesNumber];
		
		shapeWidht = (int)(Math.min(screenW, screenH) * 0.18f);
		shapeHeight = (int)(shapeWidht * 1.3f);
		
		int posX = (screenW / 2) - (shapeWidht / 2);
		int posY = (int)((0.7)*shapeHeight);
		
		controlledShape = new ControlledShape(getContext(), posX, posY, shapeWidht, shapeHeight, getRandomTypeShape(gameContext.mode.typeShapesCount),  getRandomColor(gameContext.mode.colorsCount), false, screenW, screenH);
		controlledShape.addDropEventListener(this);
		
		creatingShapes = false;
	}

	private void createGameShapes()
	{
		creatingShapes = true;
		
		// Bypass para las fases que tienen o deben varias cantidades de figuras
		if (gameContext.level.shapesAlternativeNumber != 0)
		{
			if (shapesNumber != gameContext.level.shapesNumber)
				shapesNumber = gameContext.level.shapesNumber;
			else
				shapesNumber = gameContext.level.shapesAlternativeNumber;
		}
		else
			shapesNumber = gameContext.level.shapesNumber;
		
		gameShape = new GameShape[shapesNumber];
		
		shapeWidht = (int)(Math.min(screenW, screenH) * 0.2f);
		shapeHeight = shapeWidht;
		
		int shapeMargin = (screenW - ((shapeWidht * gameShape.length))) / (gameShape.length + 1);
		
		GameShapeProperties[] gameShapeProperties = createGameShapesProperties();
		
		for (int index = 0; index < gameShape.length; index++)
		{
			int posX = (index + 1) * shapeMargin + (shapeWidht * index);
			int posY = -shapeHeight;
			
			gameShape[index] = new GameShape(getContext(), posX, posY, shapeWidht, shapeHeight, gameShapeProperties[index].typeShape, gameShapeProperties[index].color, gameContext.mode.useUpsideDownShapes);
		}
		
		creatingShapes = false;
	}
	
	/**
	 * A full-width bar at the top, 15% of the screen high. In level modes the goal is the level's
	 * hit count; in single-level modes it is the stored itemsCompleted value. It reports time-out,
	 * time-completed and level-completed back to this view.
	 */
	private void createScoreBoard()
	{
		int scoreWidht = screenW;
		int scoreHeight = (int)(screenH * 0.15);
		
		int hitsGoal = !gameContext.mode.monoLevel ? gameContext.level.hits : gameContext.mode.itemsCompleted;
		
		scoreBoard = new ScoreBoard(getContext() ,0, 0, scoreWidht, scoreHeight, 0, hitsGoal, gameContext.level.score, gameContext.level.scoreTarget);
		scoreBoard.addTimeOutEventListener(this);
		scoreBoard.addLevelCompletedEventListener(this);
		scoreBoard.addTimeCompletedEventListener(this);
	}
	
	private GameShapeProperties[] createGameShapesProperties()
	{
		GameShapeProperties[] gameShapeProperties = new GameShapeProperties[shapesNumber];
		boolean isMatchPossible = false;
		int shapeIndex = 0;
		
		for (int index = 0; index < shapesNumber; index++)
		{
			gameShapeProperties[index] = new GameShapeProperties();
			
			gameShapeProperties[index].typeShape = getRandomTypeShape(gameContext.mode.typeShapesCount);
			gameShapeProperties[index].color = getRandomColor(gameContext.mode.colorsCount);
			
			if (controlledShape != null)
			{
				if (isMatchPossible || matchShapes(gameShapeProperties[index], controlledShape.gameShapeProperties))
					isMatchPossible = true;
				else
					isMatchPossible = false;
			}
		}
		
		if (controlledShape != null && !isMatchPossible)
		{
			Random rand = new Random();
			shapeIndex = rand.nextInt(shapesNumber);
			int property = rand.nextInt(controlledShape.gameShapeProperties.propertiesCount);
	
			switch (property)
			{
				case 0:
				{
					gameShapeProperties[shapeIndex].typeShape = controlledShape.gameShapeProperties.typeShape;
					break;
				}
				case 1:
				{
					gameShapeProperties[shapeIndex].color = controlledShape.gameShapeProperties.color;
					break;
				}
			}
		}
		
		return gameShapeProperties;
	}
	
	private boolean matchShapes(GameShapeProperties shape, GameShapeProperties matchTo)
	{
		return (shape.color == matchTo.color || shape.typeShape == matchTo.typeShape);
	}
	
	/**
	 * Ends the round once: it is synchronized and guarded by gaming, so a second caller finds
	 * gaming false and does nothing. It stops all motion and the score board, decides whether the
	 * result is a record, saves it only in that case, and posts the matching dialog. Level modes
	 * never set newRecord, so their game over always shows the Retry dialog.
	 */
	private void gameOver(final String message, boolean timeCompleted)
	{
		synchronized (this) 
		{
			if (gaming)
			{
				controlledShape.stopDroping();
				controlledShape.setSpeed(0.0f, 0.0f);
	
				for (GameShape shape : gameShape)
				{
					if (shape != null)
						shape.stopMoving();
				}
				
				gaming = false;
				pause = false;
				scoreBoard.pause();
	 
				Boolean newRecord =  false;
				
				// Record rules: the endless distance mode ranks by hits, then by score. Other normal
				// modes rank by score alone. Inverse-count modes only count when the time ran out with
				// remainingTimeCount set. There fewer hits win, and itemsCompleted 0 means there
				// is no record yet.
				if (gameContext.mode.monoLevel)
				{
					if (!gameContext.mode.inverseHitsCount)
					{
						if (gameContext.mode.id == Configurator.MODE_ENDLESS_DISTANCE)
						{
							// Example: with a stored best of 40 hits and 500 points, 40 hits with
							// 600 points is a record, and 39 hits is not, whatever the score.
							if (scoreBoard.getHits() > gameContext.mode.itemsCompleted || 
							   (scoreBoard.getHits() == gameContext.mode.itemsCompleted && scoreBoard.getScore() > gameContext.mode.totalScore))
								newRecord = true;
						}
						else if (scoreBoard.getScore() > gameContext.mode.totalScore)
							newRecord = true;
					}
					else
					{
						if (timeCompleted && gameContext.mode.remainingTimeCount)
						{
							// Example: with a stored 12 hits, 10 hits is a record, while 12 hits
							// needs a higher score; a stored 0 makes any finished run a record.
							if (gameContext.mode.itemsCompleted == 0 || 
								scoreBoard.getHits() < gameContext.mode.itemsCompleted ||
							   (scoreBoard.getHits() == gameContext.mode.itemsCompleted && scoreBoard.getScore() > gameContext.mode.totalScore))
									newRecord = true;
						}
					}
				}
				
				if (!newRecord)
				{
					AudioUtils.playSound(getContext(), TypeSoundFX.SHAPE_FAIL);
					
					((GameActivity)getContext()).runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							showFinalDialog(message, 
										    getContext().getString(R.string.game_retry), 
										    Color.RED, true, false);
						}
					});
				}
				else
				{
					// The record is saved before the dialog, with false as the completion flag.
					gameContext.levelCompleted(getContext(), scoreBoard.getHits(), scoreBoard.getScore(), false, Preferences.isPracticeMode(getContext()));
					AudioUtils.playSound(getContext(), TypeSoundFX.SHAPE_HIT);
	
					((GameActivity)getContext()).runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							showFinalDialog(getContext().getString(R.string.game_new_best_record), 
										    String.format(getContext().getString(R.string.game_new_best_record_description), scoreBoard.getHits()) + " " + scoreBoard.getScore(), 
										    Color.GREEN, true, false);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Fills the shared dialog layout with a title and a message. With buttons enabled, Retry calls
	 * newGame and Back finishes the activity; Play is kept only when levelCompleted is true.
	 * Practice mode appends the timer note to the message.
	 */
	private void showFinalDialog(final String tittle, final String msg, int messageColor, boolean buttonsEnabled, final boolean levelCompleted)
	{
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		
		TextView textViewTittle = (TextView) dialog.findViewById(R.id.dialog_textView_tittle);
		textViewTittle.setText(tittle);
		textViewTittle.setTextColor(messageColor);
		
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_textView_message);	
		
		ImageButton imgButtonBack = (ImageButton) dialog.findViewById(R.id.imageButtonBack);
		ImageButton imgButtonRetry = (ImageButton) dialog.findViewById(R.id.imageButtonReplay);
		ImageButton imgButtonPlay = (ImageButton) dialog.findViewById(R.id.imageButtonPlay);
		
		if (buttonsEnabled)
		{
			textView.setText(Preferences.isPracticeMode(getContext()) ? msg + "\n\n" + getContext().getString(R.string.game_deactivate_timer) : msg);
			
			if (levelCompleted)
			{	
				ButtonImage buttonPlay = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.PLAY, ColorConstants.BLUE, Color.WHITE, "");
				
				imgButtonPlay.setBackgroundColor(Color.TRANSPARENT);
				imgButtonPlay.setImageBitmap(buttonPlay.getBitmap());
				
				imgButtonPlay.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						dialog.dismiss();
						
						// Saves the level again, now passing true for the flag that LevelCompleted
						// passed as false, then starts a new round through newGame.
						gameContext.levelCompleted(getContext(), scoreBoard.getHits(), scoreBoard.getScore(), levelCompleted, Preferences.isPracticeMode(getContext()));
						newGame(false);
					}
				});
			}
			else
			{
				 // Without a next level to go on to (a game over or the last level), Play is taken
				 // out of the layout.
				 ViewGroup layout = (ViewGroup)imgButtonPlay.getParent();
				 
				 if (layout != null)
					 layout.removeView(imgButtonPlay);
			}
			
			ButtonImage buttonRetry = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.RETRY, ColorConstants.BLUE, Color.WHITE, "");
			
			imgButtonRetry.setBackgroundColor(Color.TRANSPARENT);
			imgButtonRetry.setImageBitmap(buttonRetry.getBitmap());
			
			imgButtonRetry.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					dialog.dismiss();
					
					newGame(false);
				}
			});
			
			ButtonImage buttonBack = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.BACK, ColorConstants.BLUE, Color.WHITE, "");
			
			imgButtonBack.setBackgroundColor(Color.TRANSPARENT);
			imgButtonBack.setImageBitmap(buttonBack.getBitmap());
			
			imgButtonBack.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					dialog.dismiss();
					
					((GameActivity)getContext()).finish();
				}
			});
		}
		else
		{
			textView.setText("");
			
			imgButtonPlay.setVisibility(GONE);
			imgButtonRetry.setVisibility(GONE);
			imgButtonBack.setVisibility(GONE);
		}
		
		dialog.show();
	}
	
	/**
	 * Level modes title the dialog with the level number and list the target description, the hit
	 * goal and the stored score if above 0. Single-level modes use the mode description and show
	 * the stored best: hits for the endless distance mode, total score otherwise. Only Play stays;
	 * both Play and cancelling the dialog start the score board and the obstacle scroll, so
	 * closing by cancel also starts the round.
	 */
	private void showInitialDialog()
	{
		String msg = "";
		
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		
		TextView textViewTittle = (TextView) dialog.findViewById(R.id.dialog_textView_tittle);
		
		if (!gameContext.mode.monoLevel)
		{
			textViewTittle.setText(String.format(getContext().getString(R.string.game_level), gameContext.level.number));
			
			// An empty target description adds nothing to the message.
			msg += !"".equals(gameContext.mode.targetDescription) ? gameContext.mode.targetDescription + "\n\n" : "";
			msg += String.format(getContext().getString(R.string.game_target), gameContext.level.hits);
			
			if (gameContext.level.score > 0)
				msg += "\n\n" + String.format(getContext().getString(R.string.game_best_time), gameContext.level.score);
		}
		else
		{
			textViewTittle.setText(gameContext.mode.description);
			msg = gameContext.mode.targetDescription;
			
			if (gameContext.mode.id == Configurator.MODE_ENDLESS_DISTANCE)
			{
				if (gameContext.mode.itemsCompleted > 0)
					msg += "\n\n" + String.format(getContext().getString(R.string.game_best_score), gameContext.mode.itemsCompleted);
			}
			else if (gameContext.mode.totalScore > 0)
				msg += "\n\n" + String.format(getContext().getString(R.string.game_best_score), gameContext.mode.totalScore);
		}
		
		if (Preferences.isPracticeMode(getContext()))
			msg += "\n\n" + getContext().getString(R.string.game_deactivate_timer);
			
		textViewTittle.setTextColor(gameContext.mode.mainColor);
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_textView_message);
		textView.setText(msg);
		textView.setTextColor(gameContext.mode.auxColor);
		
		ImageButton imgButton = (ImageButton) dialog.findViewById(R.id.imageButtonPlay);

		ButtonImage button = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.PLAY, ColorConstants.BLUE, Color.WHITE, "");
		
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setImageBitmap(button.getBitmap());
		
		imgButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				
				scoreBoard.start();
				obstacleBoard.startAnimating();
			}
		});
		
		ImageButton imgButtonBack = (ImageButton) dialog.findViewById(R.id.imageButtonBack);
		ViewGroup layout = (ViewGroup)imgButtonBack.getParent();
		
		if (layout != null)
			layout.removeView(imgButtonBack);
		
		// Retry is removed from the same parent found for Back.
		ImageButton imgButtonRetry = (ImageButton) dialog.findViewById(R.id.imageButtonReplay);
		
		if (layout != null)
			layout.removeView(imgButtonRetry);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{	
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
				
				scoreBoard.start();
				obstacleBoard.startAnimating();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Play here starts a fresh round through newGame instead of resuming the paused one; Back and
	 * the back key both finish the activity. Retry is removed.
	 */
	private void showPauseDialog()
	{
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		
		TextView textViewTittle = (TextView) dialog.findViewById(R.id.dialog_textView_tittle);
		textViewTittle.setText(getContext().getString(R.string.game_paused));
		textViewTittle.setTextColor(gameContext.mode.mainColor);
		
		String msg = getContext().getString(R.string.game_paused_msg);
		
		if (Preferences.isPracticeMode(getContext()))
			msg += "\n\n" + getContext().getString(R.string.game_deactivate_timer);
		
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_textView_message);
		textView.setText(msg);
		textView.setTextColor(gameContext.mode.auxColor);
		
		ImageButton imgButton = (ImageButton) dialog.findViewById(R.id.imageButtonPlay);

		ButtonImage button = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.PLAY, ColorConstants.BLUE, Color.WHITE, "");
		
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setImageBitmap(button.getBitmap());
		
		imgButton.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				newGame(false);
				dialog.dismiss();
			}
		});
		
		ImageButton imgButtonBack = (ImageButton) dialog.findViewById(R.id.imageButtonBack);
		
		ButtonImage buttonBack = new ButtonImage(getContext(), 0, 0, dialogButtonSize, dialogButtonSize, TypeButton.BACK, ColorConstants.BLUE, Color.WHITE, "");
		
		imgButtonBack.setBackgroundColor(Color.TRANSPARENT);
		imgButtonBack.setImageBitmap(buttonBack.getBitmap());
		
		imgButtonBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				
				((GameActivity)getContext()).finish();
			}
		});
		
		ImageButton imgButtonRetry = (ImageButton) dialog.findViewById(R.id.imageButtonReplay);
		ViewGroup layout = (ViewGroup)imgButtonRetry.getParent();
		
		if (layout != null)
			layout.removeView(imgButtonRetry);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					
					((GameActivity)getContext()).finish();
				}
				// Returning false leaves the key to the dialog's default handling after finishing.
				return false;
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Works only while gaming: adds the points and floats them from the controlled shape in the
	 * mode's main colour.
	 */
	private void Scored(int score)
	{
		if (gaming)
		{
			AudioUtils.playSound(getContext(), TypeSoundFX.SHAPE_HIT);
			scoreBoard.addPoints(score);
			showScoreAchieved((int)controlledShape.currentX, (int)controlledShape.currentY, String.valueOf(score), gameContext.mode.mainColor);
		}
	}
	
	/**
	 * Before the drop, this is the obstacle board's distance. During the drop, the gap to the
	 * level goal is filled in step with the shape's fall: board distance 90, goal 100, a drop from
	 * y 200 to 800 and the shape at 500 give 90 + 10 × 0.5 = 95, then 100 on landing.
	 */
	private int getDistance()
	{
		int distance = obstacleBoard.getDistance();
		
		if (startDroppingY != 0)
		{
			int totalDroppingDistance = (gameContext.level.hits - distance);
			distance += totalDroppingDistance * ((controlledShape.currentY - startDroppingY) / (endDroppingY - startDroppingY));
		}
		
		return distance;
	}
	
	/**
	 * Time running out ends the round only when no game shape is animating. Null slots are
	 * skipped, so with no game shapes it ends at once.
	 */
	public void TimeOut() 
	{	
		boolean anyShapeMoving = false;
		
		for (GameShape shape : gameShape)
		{
			if (shape != null)
			{
				// Once true, the flag stays true for the rest of the loop.
				if (anyShapeMoving || shape.isAnimating())
					anyShapeMoving = true;
				else
					anyShapeMoving = false;
			}
		}
		
		if (!anyShapeMoving)
			gameOver(getContext().getString(R.string.game_time_over), false);
	}
	
	/**
	 * Stops the round, saves the result through gameContext.levelCompleted and posts the
	 * level-complete dialog. completedLevel and newBestTime are read before that call, so the
	 * dialog uses the values from before saving.
	 */
	public void LevelCompleted()
	{	
		// Only the first of the goal check and the landing ends the game.
		if (!gaming)
			return;
		
		gaming = false;
		scoreBoard.pause();
		obstacleBoard.setAnimating(false);
		
		AudioUtils.playSound(getContext(), TypeSoundFX.LEVEL_COMPLETED);		
		final String msg = String.format(getContext().getString(R.string.game_new_best_time), scoreBoard.getScore());
		final int completedLevel = gameContext.level.number;
		// On the last level, nextLevelEnabled is false. showFinalDialog then leaves Play out and
		// keeps Retry and Back.
		final boolean nextLevelEnabled = gameContext.level.number < gameContext.mode.levelsCount;
		// A higher score than a stored positive one counts as a new best: with 30 stored and 45
		// now, the dialog shows the 45 message; a stored 0 never does.
		final boolean newBestTime = (gameContext.level.score > 0 && gameContext.level.score < scoreBoard.getScore());
		
		gameContext.levelCompleted(getContext(), scoreBoard.getHits(), scoreBoard.getScore(), false, Preferences.isPracticeMode(getContext()));
		
		if (newBestTime)
			AudioUtils.playSound(getContext(), TypeSoundFX.SHAPE_HIT);
		
		((GameActivity)getContext()).runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					String message = "";
					
					if (newBestTime)
						message = msg;
					
					showFinalDialog(String.format(getContext().getString(R.string.game_level_completed), completedLevel), 
								    message, Color.GREEN, true, nextLevelEnabled);
				}
			});
	}
	
	/**
	 * Passes true so gameOver can apply the inverse-count record rule, which needs the time to
	 * have run out.
	 */
	public void TimeCompleted()
	{
		gameOver(getContext().getString(R.string.game_time_completed), true);
	}
	
	public void onAccuracyChanged(int sensor, int accuracy) { }

	/**
	 * Mode 1 only: the accelerometer x value gives a speed with a linear part and a signed square
	 * part, scaled by the screen and the sensitivity. An x of 2 with ratio 1.5 and sensitivity 1
	 * gives (3 + 1.6) × 1.5 = 6.9, and an x of -2 gives -6.9. It is synchronized on this view like
	 * gameOver, so steering and ending a round do not overlap.
	 */
	@SuppressWarnings("deprecation")
	public void onSensorChanged(int sensor, float[] values) 
	{
		// Validamos el sensado solo si el juego lo está y se tienen los parámetros de configuración
		synchronized (this)
		{
			if (Preferences.motionControl(getContext()) == 1 && gaming && !pause)
			{
				if (sensor == SensorManager.SENSOR_ACCELEROMETER && controlledShape != null)
				{
					// Recomputed here so the ratio follows width changes from onSizeChanged.
					movementSpeedRatio = screenW / 320.0f;
					controlledShape.setSpeed((float)(((values[0] * 1.5 + Math.abs(values[0]) * values[0] * 0.4) * movementSpeedRatio)) * motionSensivility, 0.0f);
				}
			}
		}
	}
	
	/**
	 * When scrolling ends, the shape drops to the bottom, and the start and end y are recorded for
	 * getDistance. With a per-screen time of 3000, a screen 800 high and a shape 111 tall, the
	 * duration is 3000 × 689 / 800 = 2583.
	 */
	public void EndOfScroll()
	{
		long dropDuration = (long)(gameContext.level.timeAnimationDurationBackPerScreenHMillis * ((float)(screenH - controlledShape.height) / screenH)); // La duración depende del alto de la pantalla
		
		startDroppingY = (int)controlledShape.currentY;
		endDroppingY = screenH - controlledShape.height;
		
		controlledShape.drop(endDroppingY, dropDuration);
	}
	
	/**
	 * The shape landing at the end of the drop completes the level.
	 */
	public void Dropped(ControlledShape shape)
	{
		LevelCompleted();
	}
}
