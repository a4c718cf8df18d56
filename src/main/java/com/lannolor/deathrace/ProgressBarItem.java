/*
 * Draws a loading-screen item: a centred caption from the engine text table, with a gradient bar
 * below it whose inner fill follows Engine.getProgress(). Sizes are scaled from a 240x320 layout.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;

import unnamed.BitmapFont;
import unnamed.ProgressBar;

final class ProgressBarItem extends ProgressBar
{
	private final GameEngine game;

    ProgressBarItem(final GameEngine game, final int x, final int y, final int kind, final String text, final int style, final Font font, final BitmapFont bitmapFont) {
        super(x, 0, 1, text, 1, font, bitmapFont);
        this.game = game;
    }

    public final void paint(final Graphics graphics) {
        // The bar starts 10 px plus one font line below the item's top, so it sits under the
        // caption.
        int barY = this.posY + 10 + GameEngine.getFont(this.game).getHeight();
        // On a 480x640 screen this gives a bar 20 px high and 310 px wide.
        int barHeight = 10 * Engine.height / 320;
        int barWidth = 155 * Engine.width / 240;
        
        Engine.fillGradient(graphics, (Engine.width - barWidth) / 2, barY + 2, barWidth, barHeight, -10724001, -12829633, GameEngine.getFont(this.game).getHeight(), GameEngine.getFont(this.game).getHeight(), true);
        
        graphics.setFont(this.font);
        graphics.setColor(-1);
        int textWidth = GameEngine.getFont(this.game).stringWidth(Engine.texts[19]);
        drawText(graphics, Engine.texts[19], (Engine.width - textWidth) / 2, this.posY, 0, 1);
        // The fill is inset one pixel inside the gradient: its x is one past the left edge, its y
        // is one below the top, and at 100 percent it is 2 px narrower and 2 px lower.
        graphics.setColor(-4655873);
        // fill width follows the loading progress in percent
        graphics.fillRect((Engine.width - barWidth + 2) / 2, barY + 3, (barWidth - 2) * Engine.getProgress() / 100, barHeight - 2);
    }
	
}
