package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.lannolor.agave.Engine;
import com.lannolor.agave.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * This class implements the primary game canvas. It is responsible for setting
 * up the <code>Engine</code> class, transfering interrupt and paint calls
 * from the OS to the <code>Engine</code>, and to implement timing logic.
 *
 * @see		com.lannolor.agave.Engine
 */
public class GameCanvas extends FullCanvas implements Runnable, CommandListener {

	/**
	 * Holds the current <code>Engine</code> instance.
	 */
	private Engine engine = null;

	/**
	 * Sets the main <code>Engine</code> instance for this class.
	 *
	 * @param eng The new <code>Engine</code> instance.
	 */
	public final void setEngine(Engine eng) {
		// Set engine instance.
		this.engine = eng;
	}

	protected void sizeChanged(int w, int h)
	{
		// setEngine must have been called before the system reports a size change.
		this.engine.onSizeChanged(w, h);
	}

	/**
	 * Manages game updates and physics.
	 */
	public void run() {
		// Set screen dimensions.
		Engine.setScreenSize(getWidth(), getHeight());

		// Initialize the engine.
		engine.init(engine.getInitialState(), engine.getInitialMode(), engine.getInitialParam());

		// Test for advanced features.
		if (Main.hasCommandsSupport()) {
			// Commands are routed to the engine only on devices that support them.
			setCommandListener(this);
		}
		if (Main.hasBackBufferSupport()) {
			engine.createBackBuffer();
		}

		// Unpaused only after init and back buffer creation, just before the first tick.
		engine.paused = false;

		// Initialize engine logic.
		long oldTime = System.currentTimeMillis();

		// Execute engine logic.
		while( !engine.isFinished() ) {
			// Get new system time.
            long newTime = System.currentTimeMillis();

			// Need interruption support?
			if (Main.hasManualInterruptionSupport()) {
				// Receives the previous and current loop start times, so a long gap between loops
				// can be detected.
				engine.checkInterruption(oldTime, newTime);
			}

			// Set new time as the old time.
            oldTime = newTime;

			engine.tick();

			// Paint the screen.
			repaint();

			// Need to manually call service repaints?
			if (Main.hasServiceRepaintsSupport()) {
				// Blocks until the pending paint completes, so the frame is drawn before the wait.
				serviceRepaints();
			}

			// oldTime was just set to this loop's start, so this measures tick plus painting for
			// the current frame, in milliseconds.
			long passedTime = System.currentTimeMillis() - oldTime; // Calculate difference between loops' time.
			// The int cast is fine for frame-length durations.
			engine.waitFrame((int)passedTime);
		}

		// Execute engine quit code.
		engine.quit();
	}

	/**
	 * Called whenever a paint interrupts are sent from the operating system.
	 *
	 * @param g The screen's <code>Graphics</code> object.
	 */
	public void paint(Graphics g) {
		// Pass the screen graphics object to the engine.
		engine.paint(g);
	}

	/**
	 * This method is internally called before the screen is hidden.
	 */
	public void hideNotify() {
		// Inform the engine that the canvas is not visible.
		engine.onHide();
	}

	/**
	 * This method is internally called when the screen is visible.
	 */
	public void showNotify() {
		// Inform the engine that the canvas is visible.
		engine.onShow();
	}

	/**
	 * Manages normal key input.
	 */
	protected void keyPressed(int key) {
		// Pass the key code to the engine.
		engine.keyPressed(key);
	}

	/**
	 * Manages up key input.
	 */
	protected void keyReleased(int key) {
		// Pass the key code to the engine.
		 engine.keyReleased(key);
	}

	/**
	 * Manages down pointer presses.
	 */
	protected void pointerPressed(int x, int y) {
		// Pass the pointer press input to the engine.
		engine.onPointerPressed(x, y) ;
	}

	/**
	 * Manages up pointer release events.
	 */
	protected void pointerReleased(int x, int y) {
		// Pass the pointer release input to the engine.
		 engine.pointerReleased(x, y);
	}

	/**
	 * Forwarded unchanged, like the other pointer events.
	 */
	protected void pointerDragged(int x, int y) {
		// Pass the pointer dragged input to the engine.
		engine.pointerDragged(x, y);
	}

	/**
	 * Manages commands.
	 */
	public void commandAction(Command c, Displayable s) {
		// Pass the command action to the engine.
		engine.commandAction(c);
	}
}
