/*
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves the Nokia UI classes):
 * a MIDP 2 Canvas drawn over the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added in this stub, unlike Nokia's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
