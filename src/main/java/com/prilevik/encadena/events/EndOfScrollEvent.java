/*
 * Single-method callback with no arguments and no result.
 */
package com.prilevik.encadena.events;

public interface EndOfScrollEvent
{
	void EndOfScroll();
}
