package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Display;
import unnamed.BitmapFont;
import unnamed.ProgressBar;

/**
 * Centred loading bar whose fill follows Display.getProgressPercent(). The y, kind and style
 * arguments are not used, and y is passed as 0.
 */
final class ProgressItem extends ProgressBar {
   private final RaceCanvas game;

   ProgressItem(RaceCanvas game, int x, int y, int kind, String text, int style, Font font, BitmapFont bitmapFont) {
      super(x, 0, 1, text, 1, font, bitmapFont);
      this.game = game;
   }

   public final void paint(Graphics g) {
      int barY = this.posY + 10 + RaceCanvas.getFont(this.game).getHeight();
      // For example, a 240x320 screen gives a 155x10 bar, and at 50 percent the fill is 153*50/100
      // = 76 pixels.
      int barHeight = 10 * RaceCanvas.screenHeight / 320;
      int barWidth = 155 * RaceCanvas.screenWidth / 240;
      RaceCanvas.drawPanel(g, (RaceCanvas.screenWidth - barWidth) / 2, barY + 2, barWidth, barHeight, -10724001, -12829633, RaceCanvas.getFont(this.game).getHeight(), RaceCanvas.getFont(this.game).getHeight(), true);
      g.setFont(this.font);
      g.setColor(-1);
      int textWidth = RaceCanvas.getFont(this.game).stringWidth(Display.strings[19]);
      this.drawText(g, Display.strings[19], (RaceCanvas.screenWidth - textWidth) / 2, this.posY, 0, 1);
      g.setColor(-4655873);
      // The fill is inset 1 pixel inside the panel on each side.
      g.fillRect((RaceCanvas.screenWidth - barWidth + 2) / 2, barY + 3, (barWidth - 2) * Display.getProgressPercent() / 100, barHeight - 2);
   }
}
