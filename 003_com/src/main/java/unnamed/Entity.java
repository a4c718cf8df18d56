package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object that is updated and painted every frame.
 */
public interface Entity extends Updatable
{
	void paint(Graphics g);
}
