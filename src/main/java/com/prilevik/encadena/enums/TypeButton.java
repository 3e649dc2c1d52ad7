/*
 * Icon kinds for buttons; MainActivity draws PLAY, CONFIG and INFORMATION.
 */
package com.prilevik.encadena.enums;

public enum TypeButton
{
	PLAY, SYNCRO, PAUSE, NEXT, PREVIOUS, CONFIG, RETRY, RANKING, EXIT, BACK, INFORMATION, SHARE, LINK, CONTEXT, LEFT, RIGHT
}
