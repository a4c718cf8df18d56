package com.lannolor.deathrace;

import javax.microedition.lcdui.Graphics;

import unnamed.Point;

/**
 * A shot in flight. The body it hits keeps it, updates and paints it until isDone, then releases it.
 */
public interface Projectile
{
	int getDamage();

	/**
	 * Stops the shot at where and plays its hit animation there.
	 */
	void impact(Point where);

	void update();

	boolean isDone();

	void release();

	void paint(Graphics g);

	/**
	 * The car that fired the shot.
	 */
	Car getSource();
}
