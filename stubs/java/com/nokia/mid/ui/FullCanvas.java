/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which is not on Maven Central and not in
 * MicroEmulator: a Canvas that covers the whole screen. Only what unnamed.GameCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
