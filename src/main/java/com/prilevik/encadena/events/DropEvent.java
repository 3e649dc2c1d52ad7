/*
 * Callback interface that receives a ControlledShape through Dropped.
 */
package com.prilevik.encadena.events;

import com.prilevik.encadena.shapes.ControlledShape;

public interface DropEvent
{
	void Dropped(ControlledShape shape);
}
