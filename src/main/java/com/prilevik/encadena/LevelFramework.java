package com.prilevik.encadena;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.prilevik.encadena.config.Configurator;
import com.prilevik.encadena.config.Level;
import com.prilevik.encadena.config.Mode;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.shapes.LevelShape;
import com.prilevik.encadena.utils.preferences.Preferences;

/**
 * It is responsible for the representation of the design concept of 
 *  set of levels per mode (uno, cerebro, etc ...).
 */
public class LevelFramework extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Context this Level Framework.
	 * We need it to paint the item shape.
	 */
	private Context context = null;

	private Mode mode = null;
	private Level[] levels = null;

	private LevelShape[] shapeLevels = null;
	private int levelsDisplayColumns = 5;
	
	/**
	 * The width of the view box.
	 */
	int screenW;
	/**
	 * The height of the view box.
	 */
	int screenH;
	
	/**
	 * Class that builds the LevelFrameWork exactly the mode you selected.
	 * @param context Context for paint the shape. Must be the {@link LevelActivity} holding the selected mode.
	 */
	public LevelFramework(Context context)
	{
		super(context);
		
		this.context = context;
		
		// The context must be a LevelActivity, or the cast throws here. Mode and levels are used
		// unconditionally below, so the intent must carry a "Mode" extra.
		Bundle extras = ((LevelActivity) context).getIntent().getExtras(); 
		if(extras != null)
		{
			this.mode = (Mode) extras.getSerializable("Mode");	    	
		   	// Now, we try to populate the data shape level.
			//	This information will actually have the ranking.
			Configurator conf = new Configurator();

		   	// Fill level user goals.
			conf.fillUserGoals(context, new Mode[] { mode });
			
			// Debug mode is enabled by a special user alias.
			boolean isDebuggerMode = Preferences.getUserAlias(this.getContext()).equals("Debuguelon");
			// levels must hold at least mode.levelsCount entries, because they are indexed in step
			// with shapeLevels.
			this.levels = conf.getModeLevels(this.getContext(), this.mode, isDebuggerMode);
		}
		
		// We get the screen size
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		this.screenW = mDisplayMetrics.widthPixels;
		this.screenH = mDisplayMetrics.heightPixels;
		
		// We calculate the size of each level shape so that
		// the columns fill the whole width.
		float margin			= 0.02f;
		float externalMargin	= 0.04f;
		float marginPixs		= (this.screenW * margin);
		float externalMarginPixs	= (this.screenW * externalMargin);
		// Five columns fill the width minus both outer margins, with four inner gaps. For screenW
		// 1000 the margins are 20 and 40, the height is (1000 - 80 + 20) / 5 - 20 = 168, and 5 x
		// 168 + 4 x 20 = 920 = 1000 - 80.
		int levelShapeHeight				= (int)((this.screenW - (externalMarginPixs * 2) + marginPixs) / this.levelsDisplayColumns - marginPixs);

		this.shapeLevels = new LevelShape[mode.levelsCount];
		Level level = null;
		for(int i = 0; i < mode.levelsCount; i++)
		{
			level = levels[i];
		
			int columna = i % this.levelsDisplayColumns;
			int fila = i / this.levelsDisplayColumns;
			// Rows use the same step as columns, so the shapes form square cells. For screenW
			// 1000, index 7 is column 2, row 1, at (416, 228).
			int posicionX = (int) (columna * (levelShapeHeight + marginPixs) + externalMarginPixs);
			int posicionY = (int) (fila * (levelShapeHeight + marginPixs) + externalMarginPixs);
			
			this.shapeLevels[i] = new LevelShape(
		    	context, 
		    	posicionX, 
		    	posicionY, 
		    	24, 
		    	levelShapeHeight, 
		    	levelShapeHeight, 
		    	Integer.toString(level.number), 
		    	level.score, 
		    	mode.mainColor, 
		    	mode.auxColor, 
		    	level.enabled);
		}

		// The 'getHolder()' method allows you to register the current object  
   		// as the handler (implementers surfaceHolder.Callback),
   		/// / To receive notifications of changes in the surface
    	setFocusable(true); 
    	getHolder().addCallback(this);
    }

	/// <inheritdoc/>
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	   	super.onSizeChanged(w, h, oldw, oldh);
	   	
	   	// Only the stored size changes; the shape positions keep the values computed in the
	   	// constructor.
	   	this.screenW = w;
	   	this.screenH = h;
	}
	
	/// <summary>
	/// Event on screen touch: plays the enabled level whose shape
	/// has been touched by the user
	/// </summary>
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event)
	{
		int x;
		int y;
		
		switch (event.getAction())
		{
			// There was a touch on the screen:
            case MotionEvent.ACTION_DOWN:

            	x = (int) event.getX();
            	y = (int) event.getY();

            	LevelShape shape = null;
            	Level level = null;
        		Configurator conf = null;
            	for(int i = 0; i < this.shapeLevels.length; i++)
            	{
                	shape = this.shapeLevels[i];
                	level = this.levels[i];
            		if (level.enabled)
            		{
                    	// The bounds are inclusive on both edges. Shapes are separated by the
                    	// margin gap, so a touch matches at most one level, and disabled levels
                    	// ignore touches.
                    	if ((x >= shape.currentX) && (x <= shape.currentX + shape.width))
                    	{
                    		if((y >= shape.currentY) && (y <= shape.currentY + shape.height))
                    		{
                    			conf = new Configurator();
                    			conf.gotoPlayLevel(this.context, this.mode, level);
                        	}
                    	}		
            		}
            	}
                break;
		}

		return true;
	}
	
    /// <summary>
	/// Draw the game screen
	/// </summary>
	/// <param name="canvas">Canvas where the game drawn</param>
	@SuppressLint({ "DrawAllocation", "WrongCall" })
	@Override
    protected void onDraw(Canvas canvas)
	{
       	super.onDraw(canvas);
       	
       	// The background as the ModeFramework.
       	canvas.drawBitmap(BackgroundGame.getBitmap(this.getContext()), 0, 0, null);
       	// We displayed all the items of the level framework.
		for(int i = 0; i < mode.levelsCount; i++)
		{
			this.shapeLevels[i].onDraw(canvas);
		}
	}
	
	/// <summary>
	/// Menthod called when something happened to the surface
	/// </summary>
	/// <param name="holder">
	/// Surface whose state has changed
	/// </param>
	/// <param name="format">
	/// New format
	/// </param>
	/// <param name="width">
	/// New width
	/// </param>
	/// <param name="height">
	/// New height
	/// </param>
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}
	
	/// <summary>
	/// Method called as soon as the surface is created
	/// </summary>
	/// <param name="holder">
	/// Surface created
	/// </param>
	@SuppressLint("WrongCall")
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Draw the game
		Canvas c = holder.lockCanvas(null);
		
		// The surface is drawn once on creation; nothing in this class redraws it later.
		this.onDraw(c);
	    
		// Relief surface again
		holder.unlockCanvasAndPost(c);
	}

	/// <summary>
	/// Method called as soon as the surface is destroyed
	/// </summary>
	/// <param name="holder">
	/// Surface destroy
	/// </param>
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Release the mode, shapes and levels
		this.mode = null;
		// After this, mode and every shape entry are null, so this view cannot be drawn or touched
		// again.
		for(int i = 0; i < this.shapeLevels.length; i++)
		{
			this.shapeLevels[i].recycle();
			this.shapeLevels[i] = null;
		}
		for(int i = 0; i < this.levels.length; i++)
		{
			this.levels[i] = null;
		}
	}
}
