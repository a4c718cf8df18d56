/*
 * Draws a caption from Engine.texts[37] at posX and a fixed 155 by 10 gradient bar centred on the
 * screen, with a 30-pixel knob that moveKnob() slides 6 pixels per call between posX minus half of
 * width and posX plus half of width. posX serves as the centre of that range, and setPosition
 * moves it and restarts the knob there.
 */
package com.lannolor.deathrace;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;
import unnamed.BitmapFont;
import unnamed.ProgressBar;

final class SlidingBarItem extends ProgressBar {
   private int knobLeft;
   private int knobLength;
   private int knobDirection;
   private int speed;
   private final GameEngine game;

   SlidingBarItem(GameEngine game, int x, int y, int kind, String text, int style, Font font, BitmapFont bitmapFont) {
      super(x, y, 2, text, 1, font, bitmapFont);
      this.game = game;
      this.knobLeft = this.posX;
      this.knobLength = 30;
      this.knobDirection = 1;
      this.speed = 6;
   }

   // bounces the knob between the bar's edges
   public final void moveKnob() {
      this.knobLeft += this.knobDirection * this.speed;
      if (this.knobDirection == 1) {
         // For example, posX 120 and width 155 give limits 43 and 197, so knobLeft runs from 43 to
         // 167.
         if (this.knobLeft + this.knobLength > this.posX + (this.width >> 1)) {
            this.knobLeft = this.posX + (this.width >> 1) - this.knobLength;
            this.knobDirection = -this.knobDirection;
         }
      } else if (this.knobLeft < this.posX - (this.width >> 1)) {
         this.knobLeft = this.posX - (this.width >> 1);
         this.knobDirection = -this.knobDirection;
      }

   }

   public final void paint(Graphics g) {
      int barY = this.posY + 10 + GameEngine.getFont(this.game).getHeight();
      Engine.fillGradient(g, (Engine.width - 155) / 2, barY + 2, 155, 10, -10724001, -12829633, GameEngine.getFont(this.game).getHeight(), GameEngine.getFont(this.game).getHeight(), true);
      g.setFont(this.font);
      g.setColor(-1);
      this.drawText(g, Engine.texts[37], this.posX, this.posY, 17, 1);
      g.setColor(-4655873);
      // The knob is 8 pixels high, one pixel inside the 10-pixel bar.
      g.fillRect(this.knobLeft, barY + 3, this.knobLength, 8);
   }

   public final void setPosition(int x, int y) {
      super.setPosition(x, y);
      this.knobLeft = x;
   }
}
