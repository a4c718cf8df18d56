/*
 * Follows a kind-1 Weapon's shot through reloading, flight and end. It also checks a kind-4 Weapon
 * that burns after its first fire but no longer burns by its third.
 */
package com.lannolor.deathrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Point;
import unnamed.UiTestSupport;
import unnamed.Vector2;

public class WeaponTest {

    @Test
    public void aShotReloadsAndFliesItsRangeThenEnds() {
        UiTestSupport.install();
        // The shot's range depends on the screen height, so the height is set here for the 64-tick
        // flight below to hold.
        GameEngine.height = 640;
        Weapon gun = new Weapon(1);
        gun.loadResources();
        Vector2 aim = new Vector2(8, 0);
        aim.toFixed();
        Bullet shot = (Bullet) gun.fire(new Point(100, 100), aim, null);
        assertEquals(116, shot.getRanges()[1].getX());
        int ticks = 0;
        while (!gun.isReady()) {
            gun.update();
            ticks++;
        }
        assertEquals(3, ticks);
        // range 640 * 4 / 5 = 512 px at 8 px a tick
        for (ticks = 0; shot.isFlying(); ticks++) {
            shot.update();
        }
        assertEquals(64, ticks);
        // The shot still needs updates after it stops flying before isDone turns true, so it is
        // run to the end here.
        while (!shot.isDone()) {
            shot.update();
        }

        Weapon laser = new Weapon(4);
        laser.loadResources();
        laser.fire(new Point(0, 0), aim, null);
        laser.update();
        assertTrue(laser.isBurning());
        laser.fire(new Point(0, 0), aim, null);
        laser.update();
        laser.fire(new Point(0, 0), aim, null);
        laser.update();
        assertFalse(laser.isBurning());
    }
}
