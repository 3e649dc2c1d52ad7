/*
 * Seven shape types; Configurator gives every mode seven types.
 */
package com.prilevik.encadena.enums;

public enum TypeShape
{
	CIRCLE, SQUARE, TRIANGLE, CROSS, VERTICAL_CROSS, LEAF, DIAMOND
}
