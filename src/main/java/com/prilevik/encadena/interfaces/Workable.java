package com.prilevik.encadena.interfaces;

import android.graphics.Canvas;

/**
 * Something that WorkingThread draws once per frame.
 */
public interface Workable
{
	void onDraw(Canvas canvas);
}
