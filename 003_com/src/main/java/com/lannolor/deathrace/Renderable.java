package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;

public interface Renderable
{
	void paint(Graphics g);
}
