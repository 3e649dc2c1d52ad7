/*
 * Callback whose sole method, TimeOut, takes and returns nothing.
 */
package com.prilevik.encadena.events;

public interface TimeOutEvent
{
	void TimeOut();
}
