/*
 * Renders drawable resources into ARGB_8888 bitmaps of a requested size. Every bitmap is kept in a
 * static list, so a later request for the same drawable, width and height returns the cached one
 * without drawing again. Lookup is a linear scan over the whole list, and the list only grows.
 * Because one Bitmap instance is handed to every caller with that key, callers share it.
 */
package com.prilevik.encadena.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;

public class BitMapUtils {

    private static ArrayList<BitMapShape> shapes = new ArrayList<BitMapShape>();
    private static Context context;

    private class SvgLoaderTask extends AsyncTask<String, Void, Object> {

        protected Integer doInBackground(String... args) {

            String[] res = {"cow", "giraffe", "goat", "hippo",
                    "owl", "pig", "zebra", "grass"};

            for (String string : res) {
            }
            return Integer.valueOf(1);
        }

        protected void onPostExecute(Object params) {
            super.onPostExecute(params);
        }

    }

    public void loadSvgFiles(Context c) {

        context = c;

        SvgLoaderTask svgLoader = new SvgLoaderTask();
        svgLoader.execute("");
    }

    /**
     * Key is drawable id plus width and height.
     */
    public static Bitmap getBipmap(Context context, int drawable, int width,
            int height) {
        Bitmap result;

        // On a miss the drawable is rendered once and cached. On a hit the earlier Bitmap object
        // itself is returned.
        BitMapShape shape = findBitmapShape(drawable, width, height);
        if (shape != null) {
            result = shape.shapeBitmap;
        } else {

            Rect r = new Rect(0, 0, width, height);
            Resources res = context.getResources();
            // Resources throws NotFoundException for an unknown id.
            Drawable d = res.getDrawable(drawable);
            // Setting bounds to the full rectangle makes the drawable scale to fill width by
            // height.
            d.setBounds(r);
            // createBitmap throws for a width or height of zero or less, so nothing is cached in
            // that case.
            result = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas tempBgrCanvas = new Canvas(result); // offscreen canvas backed by the result bitmap
            d.draw(tempBgrCanvas); // draw the drawable to the offscreen canvas

            shapes.add(new BitMapShape(width, height, drawable, result));
        }

        return result;

    }

    /**
     * Returns null when no entry matches all three fields. getBipmap adds only on a miss, so in
     * single-threaded use each key appears at most once.
     */
    private static BitMapShape findBitmapShape(int drawableFile, int width, int height) {
        BitMapShape result = null;
        for (BitMapShape shape : shapes) {
            if (shape.width == width && shape.height == height && shape.drawableFile == drawableFile) {
                result = shape;
            }
        }
        return result;
    }

    private static class BitMapShape {
        public int width;
        public int height;
        public int drawableFile;
        public Bitmap shapeBitmap;

        public BitMapShape(int w, int h, int file, Bitmap bitmap) {
            width = w;
            height = h;
            drawableFile = file;
            shapeBitmap = bitmap;

        }
    }
}
