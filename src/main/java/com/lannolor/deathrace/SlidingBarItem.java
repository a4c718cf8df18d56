package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;
import unnamed.BitmapFont;
import unnamed.ProgressBar;

/**
 * Bar with a 30-pixel knob that moveKnob() slides back and forth, centred on posX.
 */
final class SlidingBarItem extends ProgressBar {
   private int offset;
   private int barWidth;
   private int direction2;
   private int speed;
   private final GameEngine game;

   SlidingBarItem(GameEngine game, int x, int y, int kind, String text, int style, Font font, BitmapFont bitmapFont) {
      super(x, y, 2, text, 1, font, bitmapFont);
      this.game = game;
      this.offset = this.posX;
      this.barWidth = 30;
      this.direction2 = 1;
      this.speed = 6;
   }

   // bounces the knob between the bar's edges
   public final void moveKnob() {
      this.offset += this.direction2 * this.speed;
      if (this.direction2 == 1) {
         if (this.offset + this.barWidth > this.posX + (this.width >> 1)) {
            this.offset = this.posX + (this.width >> 1) - this.barWidth;
            this.direction2 = -this.direction2;
         }
      } else if (this.offset < this.posX - (this.width >> 1)) {
         this.offset = this.posX - (this.width >> 1);
         this.direction2 = -this.direction2;
      }

   }

   public final void paint(Graphics g) {
      int barY = this.posY + 10 + GameEngine.getFont(this.game).getHeight();
      Engine.fillGradient(g, (Engine.width - 155) / 2, barY + 2, 155, 10, -10724001, -12829633, GameEngine.getFont(this.game).getHeight(), GameEngine.getFont(this.game).getHeight(), true);
      g.setFont(this.font);
      g.setColor(-1);
      this.drawText(g, Engine.texts[37], this.posX, this.posY, 17, 1);
      g.setColor(-4655873);
      // The 8-pixel knob sits inside the fixed 155x10 panel.
      g.fillRect(this.offset, barY + 3, this.barWidth, 8);
   }

   /**
    * Moving the bar also recentres the knob on the new x.
    */
   public final void setPosition(int x, int y) {
      super.setPosition(x, y);
      this.offset = x;
   }
}
