package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;

import unnamed.MenuAction;
import unnamed.MenuItem;

/**
 * Menu item that draws a centred text with a loading bar under it.
 */
final class ProgressBarItem extends MenuItem
{
	private final Game game;

    ProgressBarItem(final Game game, final int id, final int x, final int y, final String s, final int type, final Font font, final MenuAction action) {
        super(id, 0, 1, s, 1, font, action);
        this.game = game;
    }

    public final void paint(final Graphics graphics) {
        int barY = this.y + 10 + Game.getFont(this.game).getHeight();
        // Scaled from a 240×320 reference screen, where the bar is 10 pixels tall and 155 wide.
        int barHeight = 10 * Game.screenHeight / 320;
        int barWidth = 155 * Game.screenWidth / 240;
        
        Game.drawPanel(graphics, (Game.screenWidth - barWidth) / 2, barY + 2, barWidth, barHeight, -10724001, -12829633, Game.getFont(this.game).getHeight(), Game.getFont(this.game).getHeight(), true);
        
        graphics.setFont(this.font);
        graphics.setColor(-1);
        int textWidth = Game.getFont(this.game).stringWidth(Engine.texts[19]);
        drawText(graphics, Engine.texts[19], (Game.screenWidth - textWidth) / 2, this.y, 0, 1);
        // The fill sits 1 pixel inside the panel. With width 155 and progress 50 it is 153 × 50 /
        // 100 = 76 pixels wide.
        graphics.setColor(-4655873);
        // fill width follows the loading progress in percent
        graphics.fillRect((Game.screenWidth - barWidth + 2) / 2, barY + 3, (barWidth - 2) * Engine.getLoadingProgress() / 100, barHeight - 2);
    }
	
}
