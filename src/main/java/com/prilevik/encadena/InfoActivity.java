package com.prilevik.encadena;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeButton;
import com.prilevik.encadena.shapes.BackgroundGame;
import com.prilevik.encadena.shapes.ButtonImage;
import com.prilevik.virus2.R;

public class InfoActivity extends ActivityAdsBase
{
	private int screenW = 0;
	private int screenH = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_info, null);
        
		setContentView(getLayout(v));
		
		// We need the screen size to set properties depending on them
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The sizes are read once here; the title and buttons below are scaled from them.
		this.screenW = mDisplayMetrics.widthPixels;
		this.screenH = mDisplayMetrics.heightPixels;
			
		ImageView	infoHeader = (ImageView)findViewById(R.id.info_imageView_Background);
		// Half opacity on the 0 to 255 scale.
		infoHeader.setAlpha(128);
		// Crops the shared background to the screen. createBitmap throws if the background is
		// smaller than screenW by screenH.
		Bitmap bmp = Bitmap.createBitmap(BackgroundGame.getBitmap(this), 0, 0, this.screenW, this.screenH);
		infoHeader.setImageBitmap(bmp);
		
		// We establish the version of the game
		TextView infoVersion = (TextView)findViewById(R.id.info_textView_Version);
		
		// Get the version of the application. 
		// We need the package information.
		// This is how we get it without having to re-enter the information in each project
		PackageInfo pinfo;
		try
		{
			pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			infoVersion.setText("v " + pinfo.versionName); 
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Without package info the version stays empty.
		}
		
		// Enable links in the info texts.
		TextView mailto = (TextView)findViewById(R.id.info_TextView_1);
		TextView http = (TextView)findViewById(R.id.info_TextView_6);
		Linkify.addLinks(mailto, Linkify.ALL);
		Linkify.addLinks(http, Linkify.ALL);

		// Generate and set title.
		this.createTitle();

		// Generate and set buttons.
		this.createButtons();
	}
	
	private void createTitle()
	{
		// Title image view.
		ImageView	imgTitle = (ImageView)findViewById(R.id.info_imageView_Encadena);

		// Create title bitmap from the title drawable using the container rectangle.
		Rect rectTitleContainer = new Rect(0, (int)(screenH * 0.01), (int)(screenW * 0.6), (int)(screenH * 0.08));
		// The bounds start at 1% of the height inside a bitmap 8% high, so the title sits in the
		// lower part with a small gap above it. For a 1000x2000 screen the bitmap is 600x160 and
		// the drawable fills y 20 to 160.
		Drawable tittleImage = this.getResources().getDrawable(R.drawable.virus_title_sd);
		tittleImage.setBounds(rectTitleContainer);
		Bitmap bitMapTittle = Bitmap.createBitmap((int)(screenW * 0.6), (int)(screenH * 0.08), Bitmap.Config.ARGB_8888);
		Canvas canvasTittle = new Canvas(bitMapTittle);
		tittleImage.draw(canvasTittle);
		imgTitle.setImageBitmap(bitMapTittle);
	}
	
	private void createButtons()
	{
		// We get the minimum of width and height as a base
		int buttonSize = (int) (Math.min(this.screenW, this.screenH) * 0.16);
		
		// Create RankingButton
		ImageView	imgRanking = (ImageView)findViewById(R.id.info_imageView_7);
		// The button is sized from the smaller screen side so it stays the same in either
		// orientation. For 1080x1920, buttonSize is 172.
		ButtonImage buttonRanking = new ButtonImage(
			this,
			0,
			0,
			buttonSize, 
			buttonSize,
			TypeButton.RANKING,
			ColorConstants.BLUE,
			Color.WHITE,
			"");
		// Only the button bitmap shows.
		imgRanking.setBackgroundColor(Color.TRANSPARENT);
		imgRanking.setImageBitmap(buttonRanking.getBitmap());
	}
}
