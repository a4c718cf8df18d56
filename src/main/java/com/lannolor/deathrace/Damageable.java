package com.lannolor.deathrace;

/**
 * A body that a blow can damage: SolidSphere and Car.
 */
public interface Damageable
{
	/**
	 * Takes damage; true when that destroyed the body.
	 */
	boolean triggerDestroy(int damage, boolean force);
}
