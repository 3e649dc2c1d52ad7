/*
 * One-method listener, TimeCompleted, with no parameters or result.
 */
package com.prilevik.encadena.events;

public interface TimeCompletedEvent
{
	void TimeCompleted();
}
