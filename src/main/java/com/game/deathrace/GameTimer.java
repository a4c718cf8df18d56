/*
 * Counts time for the game either in real milliseconds from the system clock (mode 0) or in engine
 * ticks, one per update call (mode 1), and either down towards zero or up without limit. A caller
 * starts or restarts the timer, then calls update each frame. A countdown clears the active flag
 * and pins the counter at zero once it drops below zero. getMillis turns the counter back into
 * milliseconds in either mode.
 */
package com.game.deathrace;

import com.lannolor.deathrace.GameEngine;

public final class GameTimer 
{

    private int mode;
    private long counter;
    private long lastTime;
    private boolean active;
    /**
     * 0 counts down and stops at zero; any other value counts up and never clears the active flag.
     */
    private int direction;

    public GameTimer(int mode)
    {
        this.mode = mode;
        direction = 0;
    }

    public GameTimer(int mode, int direction)
    {
        this.mode = mode;
        this.direction = direction;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void accumulate(int time)
    {
        switch(mode)
        {
        case 0:
            counter += time;
            return;

        case 1:
            // Multiplying before dividing keeps precision; if ticksPerSecond were 20, 250 ms adds
            // 5 ticks, and anything under 50 ms adds none.
            counter += GameEngine.ticksPerSecond * time / 1000;
            return;
        }
    }

    public final void start(int time)
    {
        active = true;
        switch(mode)
        {
        case 0:
            counter = time;
            lastTime = System.currentTimeMillis();
            return;

        case 1:
            counter = GameEngine.ticksPerSecond * time / 1000;
            return;
        }
    }

    public final void restart()
    {
        active = true;
        switch(mode)
        {
        // No return here, so mode 0 falls into the mode 1 case and also zeroes the counter.
        case 0:
            lastTime = System.currentTimeMillis();

        case 1:
            counter = 0L;
            return;
        }
    }

    public final void resetCounter()
    {
        counter = 0L;
    }

    public final void stop()
    {
        active = false;
    }

    public final boolean update()
    {
        if(direction == 0)
        {
            switch(mode)
            {
            case 0:
                long nextTime = System.currentTimeMillis();
                long diff = nextTime - lastTime;
                counter -= diff;
                lastTime = nextTime;
                if(counter < 0L)
                {
                    active = false;
                    counter = 0L;
                }
                break;

            case 1:
                counter--;
                break;
            }
            if(counter < 0L)
            {
                active = false;
                counter = 0L;
            }
        } else
        {
            switch(mode)
            {
            case 0:
                long nextTime = System.currentTimeMillis();
                long diff = nextTime - lastTime;
                counter += diff;
                lastTime = nextTime;
                break;

            case 1:
                counter++;
                break;
            }
        }
        return active;
    }

    public final long getMillis()
    {
        switch(mode)
        {
        case 0:
            return counter;

        case 1:
            return counter * 1000L / GameEngine.ticksPerSecond;
        }
        return 0L;
    }
}
