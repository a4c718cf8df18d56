/*
 * Draws a caption from Engine.texts[19], centred across the screen, and, 10 pixels plus one font
 * height below it, a gradient bar 155/240 of the screen wide and 10/320 of its height tall, so the
 * bar scales with the display.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;
import unnamed.BitmapFont;
import unnamed.ProgressBar;

/**
 * Centred loading bar whose fill follows Engine.getProgress(). The y, kind and style
 * arguments are not used, and y is passed as 0.
 */
final class ProgressItem extends ProgressBar {
   private final GameEngine game;

   ProgressItem(GameEngine game, int x, int y, int kind, String text, int style, Font font, BitmapFont bitmapFont) {
      super(x, 0, 1, text, 1, font, bitmapFont);
      this.game = game;
   }

   public final void paint(Graphics g) {
      int barY = this.posY + 10 + GameEngine.getFont(this.game).getHeight();
      int barHeight = 10 * GameEngine.height / 320;
      int barWidth = 155 * GameEngine.width / 240;
      GameEngine.fillGradient(g, (GameEngine.width - barWidth) / 2, barY + 2, barWidth, barHeight, -10724001, -12829633, GameEngine.getFont(this.game).getHeight(), GameEngine.getFont(this.game).getHeight(), true);
      g.setFont(this.font);
      g.setColor(-1);
      int textWidth = GameEngine.getFont(this.game).stringWidth(Engine.texts[19]);
      this.drawText(g, Engine.texts[19], (GameEngine.width - textWidth) / 2, this.posY, 0, 1);
      g.setColor(-4655873);
      // The fill sits one pixel inside the bar; at width 240 the bar is 155 wide, and progress 50
      // fills 153 * 50 / 100 = 76 pixels.
      g.fillRect((GameEngine.width - barWidth + 2) / 2, barY + 3, (barWidth - 2) * Engine.getProgress() / 100, barHeight - 2);
   }
}
