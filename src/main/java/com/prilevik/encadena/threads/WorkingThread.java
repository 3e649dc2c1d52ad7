/*
 * Runs a draw loop for as long as the running flag is set. The flag must be set before the thread
 * starts, and clearing it from another thread ends the loop after the current frame.
 */
package com.prilevik.encadena.threads;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.prilevik.encadena.interfaces.Workable;

/**
 * Draws the workable on the holder's surface, frame after frame, while running.
 */
public class WorkingThread extends Thread
{
	private final SurfaceHolder surfaceHolder;
	private final Workable workable;
	/**
	 * volatile makes a change from another thread visible to the loop.
	 */
	private volatile boolean running = false;

	public WorkingThread(SurfaceHolder surfaceHolder, Workable workable)
	{
		this.surfaceHolder = surfaceHolder;
		this.workable = workable;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	@Override
	public void run()
	{
		while (running)
		{
			Canvas canvas = null;
			try
			{
				// lockCanvas returns null while the surface is not ready, and the loop then simply
				// tries again.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null)
				{
					synchronized (surfaceHolder)
					{
						workable.onDraw(canvas);
					}
				}
			}
			finally
			{
				// The canvas is posted even if onDraw throws, so the surface is not left locked.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
