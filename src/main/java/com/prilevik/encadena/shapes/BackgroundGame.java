/*
 * Draws a slowly scrolling, two-layer background of randomly placed white shapes. The constructor
 * builds two offscreen bitmaps, each three screens tall, and stores them in static fields. Those
 * layers are shared by every instance and by getBitmap until recycle frees them. onDraw paints the
 * opaque back layer and, when the texture preference is on, the transparent front layer. Each
 * layer is shifted by the elapsed time so that it loops over its own duration.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.prilevik.encadena.utils.preferences.Preferences;

import java.util.Random;

@SuppressLint("ViewConstructor")
public class BackgroundGame extends View
{
    /**
     * These are static, so constructing any instance replaces the layers that all other instances
     * draw.
     */
    private static Bitmap bufferBitmapBack = null;
    private static Bitmap bufferBitmapFront = null;
    private static Canvas bufferCanvasBack = null;
    private static Canvas bufferCanvasFront = null;

    private long timeAnimationDurationBack = 0;
    private long timeAnimationDurationFront = 0;
    private long timeAnimationStart;

    private int totalHeight;
    private int screenH;
    private float currentYBack = 0;
    private float currentYFront = 0;

    public BackgroundGame( Context context, int width, int screenH, int shapeHeight, int shapeColor, int backgoundColor, long timeAnimationDurationBack, long timeAnimationDurationFront )
    {
        super( context );

        // create three screens high
        totalHeight = screenH * 3;
        this.screenH = screenH;

        // create back
        bufferBitmapBack = Bitmap.createBitmap( width, totalHeight, Bitmap.Config.RGB_565 );
        bufferCanvasBack = new Canvas( bufferBitmapBack );
        bufferCanvasBack.drawColor( backgoundColor );
        // The back layer is opaque RGB_565, filled with the background colour and carrying 30
        // shapes.
        drawShapes( context, shapeHeight, width, bufferCanvasBack, 30 );

        // create front
        bufferBitmapFront = Bitmap.createBitmap( width, totalHeight, Bitmap.Config.ARGB_8888 );
        bufferCanvasFront = new Canvas( bufferBitmapFront );
        // The front layer stays transparent except for 10 shapes at twice the height, so the back
        // layer shows through it.
        drawShapes( context, shapeHeight * 2, width, bufferCanvasFront, 10 );

        this.timeAnimationDurationBack = timeAnimationDurationBack;
        this.timeAnimationDurationFront = timeAnimationDurationFront;
        // Both layers measure their scroll phase from this instant.
        timeAnimationStart = System.currentTimeMillis();
    }


    private void drawShapes( Context context, int shapeHeight, int width, Canvas bufferBackground, int shapesCount )
    {
        int shapeWidth = shapeHeight * 2;
        BackgroundShape logo = new BackgroundShape( context, 0, 0, shapeWidth, shapeHeight, Color.WHITE, true );

        Paint alpha = new Paint();
        alpha.setColor( 0xFFFF0000 );

        Random rand = new Random();
        for( int currentShapeIndex = 0; currentShapeIndex < shapesCount; currentShapeIndex++ )
        {
            // Left ranges from -shapeWidth to width+shapeWidth, and top from -shapeHeight to the
            // loop length (totalHeight - screenH) plus shapeHeight, so shapes can be clipped at
            // any edge.
            float shapeLeft = ( ( shapeWidth * 2 ) + width ) * rand.nextFloat() - shapeWidth;
            float shapeTop = ( ( ( totalHeight - screenH ) + shapeHeight * 2 ) * rand.nextFloat() ) - shapeHeight;

            bufferBackground.drawBitmap( logo.getBitmap(), shapeLeft, shapeTop, null );

            // repeat shapes near the edges so the scrolling loop is seamless
            if( shapeTop - shapeHeight < screenH )
                bufferBackground.drawBitmap( logo.getBitmap(), shapeLeft, ( totalHeight - screenH ) + shapeTop, null );

            // Example: screenH 1000 gives a loop length of 2000. A shape with top 1950 and height
            // 120 reaches 2070, so a copy at -50 shows its lower part at the top.
            if( shapeHeight + shapeTop > ( totalHeight - screenH ) )
                bufferBackground.drawBitmap( logo.getBitmap(), shapeLeft, shapeTop - ( totalHeight - screenH ), null );
        }
    }



    private void drawBitmap( long timeAnimationDuration, float currentY, Canvas canvas, Bitmap bitmap )
    {
        if( timeAnimationDuration > 0 )
        {
            long timeNow = System.currentTimeMillis();
            // Example: duration 16000, elapsed 20000 gives delta 4000 and perc 0.75. With screenH
            // 1000, currentY is 1500 and the bitmap is drawn at y -500.
            float timeDelta = ( (float)(timeNow - timeAnimationStart) % timeAnimationDuration );
            float perc = 1 - ( timeDelta / (float)timeAnimationDuration );

            currentY = ( totalHeight -screenH ) * perc;
        }

        // When the duration is not positive, the caller's currentY is used. With 0 the bitmap is
        // drawn at -(2*screenH), showing its bottom screen.
        canvas.drawBitmap( bitmap, 0, currentY - ( totalHeight - screenH ), null );
    }

    public static Bitmap getBitmap( Context context )
    {
        Bitmap bitmap = null;
        try
        {
            // Builds the shared layers on first use at full display size with the stored
            // background colour.
            if( bufferBitmapBack == null )
            {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
                wm.getDefaultDisplay().getMetrics( metrics );
                int screenW = metrics.widthPixels;
                int screenH = metrics.heightPixels;

                createBackgroundLogo( context, screenW, screenH, Preferences.getBackgoundColor( context ) );
            }

            bitmap = bufferBitmapBack;
        }
        catch( Exception ignored ) {}

        // Any exception during creation leaves this null, so callers must handle a null result.
        return bitmap;
    }

    @Override
    public void onDraw( Canvas canvas )
    {
        drawBitmap( timeAnimationDurationBack, currentYBack, canvas, bufferBitmapBack );

        // The front layer is drawn only while the texture preference is enabled.
        if( Preferences.isBackgoundTextureEnabled( getContext() ) )
            drawBitmap( timeAnimationDurationFront, currentYFront, canvas, bufferBitmapFront );
    }

    public static void recycle()
    {
        // With the fields cleared, the next getBitmap call rebuilds both layers.
        bufferCanvasBack = null;
        if( bufferBitmapBack != null )
            bufferBitmapBack.recycle();
        bufferBitmapBack = null;

        bufferCanvasFront = null;
        if( bufferBitmapFront != null )
            bufferBitmapFront.recycle();
        bufferBitmapFront = null;
    }

    public static BackgroundGame createBackgroundLogo( Context context, int screenW, int screenH, int backgoundColor )
    {
        // Shape height is a ninth of the screen width. The back layer cycles in 16000 ms and the
        // front in 8000 ms, so the front moves twice as fast.
        BackgroundGame backgroundLogo = new BackgroundGame( context, screenW, screenH, screenW / 9, Color.WHITE, backgoundColor, 16000, 8000 );

        return backgroundLogo;
    }
}
