package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.await;
import static com.lannolor.deathrace.HeadlessGame.display;
import static com.lannolor.deathrace.HeadlessGame.field;
import static com.lannolor.deathrace.HeadlessGame.going;
import static com.lannolor.deathrace.HeadlessGame.press;
import static com.lannolor.deathrace.HeadlessGame.wreck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lannolor.agave.SaveStore;

import unnamed.ListView;
import unnamed.ObjectList;

/** J11 in-race garage, J12 race end, J18 reset progress: one game from the first start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceEndJobsTest {

    static Race race() throws Exception {
        return (Race) field(HeadlessGame.game, "race");
    }

    @Test
    public void j11aGarageItemBoughtWithCoinsReachesTheRace() throws Exception {
        // Career with no name: the name form, then the map screen's first map and race type.
        HeadlessGame.toMainMenu();
        press(-5);
        Race race = HeadlessGame.firstRace("Ann");
        Car player = (Car) field(race, "player");
        assertEquals(0, player.getSpeed());
        ShopMenu.setCoins(100, true);
        // 89 pauses the race, 90 then opens the garage; fire buys the first item, turbo (30).
        press(-6);
        press(-7);
        await(18, 73);
        press(-5);
        assertEquals(70, ShopMenu.coinsValue());
        assertEquals(70, new SaveStore("dthrace").getInt(6));
        press(-7);
        press(-7);
        await(18, 71);
        assertTrue(player.getSpeed() > 0);
    }

    @Test
    public void j11bGarageCoinPackUnpaidReturnsToTheGarageThenTheRace() throws Exception {
        // 10 coins: the turbo (30) needs a coin pack; 89 on the offer sends the SMS, which fails.
        ShopMenu.setCoins(10, true);
        press(-6);
        press(-7);
        await(18, 73);
        press(-5);
        press(-6);
        await(21, 104);
        press(-6);
        Thread.sleep(1000);
        await(18, 73);
        press(-7);
        press(-7);
        await(18, 71);
        assertEquals(10, ShopMenu.coinsValue());
    }

    @Test
    public void j12aWonQualifierPaysUnlocksItsRaceTypeAndGoesOnToTheNextRace() throws Exception {
        // The first race is type 8, the qualifier for type 4: destroy 2 targets. Fire is held; each
        // opponent, one point from wrecked, is put in front of the player's gun.
        Race race = going();
        Car player = (Car) field(race, "player");
        ObjectList opponents = (ObjectList) field(race, "opponents");
        int coins = ShopMenu.coinsValue();
        display().keyPressed(-5);
        for (int i = 0; i < 400 && !race.isOver(); i++) {
            Car target = (Car) opponents.get(0);
            if (target.getHealth() > 1) {
                target.triggerDestroy(target.getHealth() * target.getMaxHealth() / 100 - 1, true);
            }
            int a = player.getAngle();
            target.placeAt(player.getPosition().getX() + (Car.cos(a) >> 4), player.getPosition().getY() - (Car.SIN[a] >> 4), a);
            Thread.sleep(30);
        }
        display().keyReleased(-5);
        assertTrue(race.isRaceWon());
        assertEquals(0, race.getPosition());
        assertEquals(coins + race.getCollected(), new SaveStore("dthrace").getInt(6));
        // WeaponPanel's awards: race won (4) and a machine-gun kill (3) for each target, in the summary.
        Object panel = field(race, "panel");
        byte[] awards = (byte[]) field(panel, "counts");
        assertEquals(1, awards[4]);
        assertEquals(2, awards[3]);
        assertTrue(((ListView) field(panel, "summaryList")).getRows().length >= 2);
        press(-5);
        going();
        assertEquals(4, race().getRaceMode());
        assertEquals("001", new SaveStore("dthrace").getString(8));
    }

    @Test
    public void j12bLostRaceRestartsFreeTwiceThenOffersTriesThenTheResult() throws Exception {
        // 90 on a lost race restarts it; fire on the third lost try in a row offers tries (200),
        // declined it shows the result (30: not in the top three), then the map screen.
        wreck(-7);
        wreck(-7);
        wreck(-5);
        await(200, -2);
        assertEquals(3, race().getRetries());
        press(-7);
        await(30, -2);
        press(-7);
        await(27, -2);
    }

    @Test
    public void j18resetProgressClearsTheCareerAndTheStore() throws Exception {
        // Map screen back to the main menu, settings (4th item), reset, confirm.
        Thread.sleep(1000);
        press(-7);
        await(17, 31);
        for (int i = 0; i < 3; i++) {
            press(-4);
        }
        press(-5);
        await(17, 44);
        press(-5);
        await(14, 82);
        press(-6);
        await(17, 44);
        SaveStore store = new SaveStore("dthrace");
        assertEquals("", store.getString(1));
        assertEquals(0, store.getInt(6));
        assertEquals("000", store.getString(8));
        assertEquals("000000000000000", store.getString(10));
        assertTrue(store.getString(4).indexOf("Ann") < 0);
        assertEquals(0, ShopMenu.coinsValue());
        assertFalse(race().getTrackUnlocks()[2]);
        // A fresh career: Career asks for a name again.
        press(-7);
        await(17, 31);
        for (int i = 0; i < 3; i++) {
            press(-3);
        }
        press(-5);
        await(28, -2);
    }
}
