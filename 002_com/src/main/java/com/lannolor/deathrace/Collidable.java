package com.lannolor.deathrace;

/**
 * A map object the race collides the cars with: Building, Pickup and CarEntity.
 */
public interface Collidable
{
	int getType();

	/**
	 * Collision order: chests 0, pickups 4, slow zones 6, solid buildings 10.
	 */
	int getRank();
}
