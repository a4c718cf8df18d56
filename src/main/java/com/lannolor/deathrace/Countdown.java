package com.lannolor.deathrace;

/**
 * Waits a time on the race clock, so time spent in the pause menu is not counted.
 */
public final class Countdown
{
	private final int unit;

	private long end;

	/**
	 * unit: milliseconds per unit given to start.
	 */
	public Countdown(int unit)
	{
		this.unit = unit;
	}

	public void start(int units)
	{
		end = Race.getInstance().getRaceTime() + (long) units * unit;
	}

	public boolean hasElapsed()
	{
		return Race.getInstance().getRaceTime() >= end;
	}

	public boolean isPaused()
	{
		return Race.getInstance().isPaused();
	}
}
