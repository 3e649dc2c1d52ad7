package com.prilevik.encadena;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilevik.encadena.config.Configurator;
import com.prilevik.encadena.config.Level;
import com.prilevik.encadena.config.Mode;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.shapes.ModeShape;
import com.prilevik.encadena.utils.ShapesFactory;
import com.prilevik.virus2.R;

public class ModesActivity extends ActivityAdsBase
{
	private Mode[] modes = null;
	private ModeShape[] modeShapes = null;
	private int screenW = 0;
	private int screenH = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // View and activity creation.
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_modes, null);
		setContentView(getLayout(v));
		
		// We need the screen size to set properties depending on them
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		this.screenW = mDisplayMetrics.widthPixels;
		this.screenH = mDisplayMetrics.heightPixels;

    	// Set background image.
		this.setBackground();
			
		// Set modes.
		this.renderModes();
	}

	@Override
	protected void onRestart()
	{
		// renderModes rebuilds the modes and the buttons, so scores that changed in a played level
		// show on return.
		super.onRestart();
		
		// We redraw the modes, because maybe has changed something.
		this.renderModes();
	}
	
	private void setBackground()
	{
		ImageView	imgBackground = (ImageView)findViewById(R.id.modes_imageView_Background);

		// Crop the background bitmap to the screen size.
		Bitmap bitMapBackground = Bitmap.createBitmap(BackgroundGame.getBitmap(this), 0, 0, screenW, screenH);
		imgBackground.setImageBitmap(bitMapBackground);
	}

	private void renderModes()
	{
    	Configurator conf = new Configurator();
	    ShapesFactory shapesFactory = new ShapesFactory();

	    // We try to determine the default modes.
    	this.modes = conf.getAllModes(this);

		// modes and modeShapes are replaced together, so the button indexes always match
		// this.modes.
		this.modeShapes = new ModeShape[this.modes.length];
		// We get the layout of the mode.
    	LinearLayout mainLinearLayout = (LinearLayout)findViewById(R.id.modes_linear_layout_main);
    	// We surely eliminate the previous game modes.
    	mainLinearLayout.removeAllViews();
    	
    	for(int i = 0; i < modes.length; i++)
		{
			// Creamos el modo.
			Mode mode = modes[i];
			// Get mode information.
			int modeRecord = mode.totalScore;
        	// At this point
			//	If the mode has more than one level display the 
			//	Completed levels of the total, otherwise the stars number.
			String modeCompleted = null;
			if (!mode.monoLevel)
			{
				// Multi-level modes show progress as completed over total, for example "3/10";
				// mono-level modes show just the count, for example "3".
				modeCompleted = Integer.toString(mode.itemsCompleted) + 
						"/" + Integer.toString(mode.levelsCount);
			}
			else
			{
				modeCompleted = Integer.toString(mode.itemsCompleted);
			}
	    	// Get the corresponding shape and add it to the layout.
			modeShapes[i] = shapesFactory.getMode(
				mode.name,
				mode.mainColor, 
				mode.auxColor,
				Color.WHITE,
				modeCompleted, 
				modeRecord,
				this.screenW,
				this.screenH,
	    		0.03f, 
	    		0.125f,
	    		this);
			createMode(mainLinearLayout, modeShapes[i], i);
		}
	}
	
	/**
	 * The listener captures modeIndex and reads it against this.modes at click time.
	 */
	private void createMode(LinearLayout linearLayout, ModeShape modeShape, final int modeIndex)
	{
		ImageButton modeButton = new ImageButton(this);
		Bitmap bmButton = modeShape.getBitmap();
		modeButton.setBackgroundColor(Color.TRANSPARENT);
		modeButton.setImageBitmap(bmButton);
		// Establish initially the relative margins.
		modeButton.setPadding(0, (int)(this.screenW * 0.03f), 0, 0);
		
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	modeClick(modeIndex);
		    }
		});
		
		linearLayout.addView(modeButton);
	}
	
	private void modeClick(int modeIndex)
	{
		Intent playIntent = null;
		Mode mode = this.modes[modeIndex];
		
		if (!mode.monoLevel)
		{
			// We have selected the type of mode we get all levels.
			// Get the activity and set parameters.
			playIntent = new Intent(this,LevelActivity.class);
			// Mode travels as a Serializable extra under "Mode", the key that LevelFramework
			// reads.
			playIntent.putExtra("Mode", mode);
			
			// Level chooser activity to start on screen.
			startActivity(playIntent);	
		}
		else
		{
			// Create configuration to get level.
			Configurator conf = new Configurator();
			
			// A mono-level mode must have at least one level, because element 0 is played directly
			// without the level chooser. false is passed here where LevelFramework passes the flag
			// derived from the user alias.
			Level level = conf.getModeLevels(this, mode, false)[0];
			
			// The only existing level.
			conf.gotoPlayLevel(this, mode, level);
		}
	}
}
