package com.lannolor.deathrace;

/**
 * Receives the player's keys and touches.
 */
public interface Interactive
{
}
