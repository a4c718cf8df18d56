package com.lannolor.deathrace;

/**
 * A map object the race collides the cars with: Building, Pickup and CarEntity.
 */
public interface Collidable
{
}
