package com.prilevik.encadena.shapes;

import com.prilevik.encadena.enums.TypeShape;

/**
 * What tells one shape from another: property 0 is the type, property 1 the colour.
 */
public class GameShapeProperties {

	public int propertiesCount = 2;
	public TypeShape typeShape;
	public int color;
}
