/*
 * Listener interface whose one method, LevelCompleted, takes nothing.
 */
package com.prilevik.encadena.events;

public interface LevelCompletedEvent
{
	void LevelCompleted();
}
