package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.await;
import static com.lannolor.deathrace.HeadlessGame.display;
import static com.lannolor.deathrace.HeadlessGame.field;
import static com.lannolor.deathrace.HeadlessGame.press;
import static com.lannolor.deathrace.HeadlessGame.wreck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.Sprite;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lannolor.agave.SaveStore;

import unnamed.ListView;
import unnamed.Row;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {

    /** The high-score screen's rows as the player sees them: "name score". */
    static String rows() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Row row : ((ListView) field(HighScoreScreen.getInstance(), "menu")).getRows()) {
            text.append(row.getCell(1)).append(' ').append(row.getCell(2)).append(',');
        }
        return text.toString();
    }

    @Test
    public void j13shopSellsForCoinsAndOffersCoinPacks() throws Exception {
        HeadlessGame.toMainMenu();
        press(-4);
        press(-4);
        press(-5);
        await(29, -2);
        // coins as races earn them
        ShopMenu.setCoins(1000, true);
        // the shop opens on the coin packs: fire picks the pack, fire again sends the SMS, unpaid
        press(-5);
        press(-5);
        await(21, 104);
        press(-6);
        await(29, -2);
        assertEquals(1000, ShopMenu.coinsValue());
        ShopMenu shop = (ShopMenu) field(HeadlessGame.game, "shopMenu");
        // up to the tabs, down into the packs arms a pack purchase, up again disarms it
        press(-1);
        press(-2);
        assertTrue(shop.isExitRequested());
        press(-1);
        assertFalse(shop.isExitRequested());
        // left three times to the weapons, down into the levels (I is owned), right to II: 200
        press(-3, -3, -3, -2, -4, -5);
        assertEquals(800, ShopMenu.coinsValue());
        // the second car for 500, then the second track for 50
        press(-1, -4, -2, -4, -5, -1, -4, -2, -4, -5);
        assertEquals(250, ShopMenu.coinsValue());
        assertEquals(1, shop.getSelectedSlot());
        assertTrue(shop.getBought()[1]);
        // the last track costs 800: no sale, the coin-pack offer comes up instead
        press(-3);
        press(-3);
        press(-5);
        assertEquals(250, ShopMenu.coinsValue());
        assertFalse(shop.getBought()[14]);
        assertTrue(shop.isPromptOpen());
        press(-7);
        press(-7);
        await(17, 31);
        SaveStore store = new SaveStore("dthrace");
        assertEquals(250, store.getInt(6));
        // the second car owned (false) and selected (1)
        assertTrue(store.getString(7).startsWith("false;true;1;"));
    }

    @Test
    public void j15highScoresRankTheRaceScore() throws Exception {
        // from the shop's exit: high scores, the overall tab first (the sums of the three tables)
        press(-3);
        press(-5);
        await(17, 33);
        assertTrue(rows().startsWith("Big Boss 9000000,Kovalsky 8000000,"));
        press(-7);
        await(17, 31);
        // a career: the name, then the setup's first race (type 8, which stands in for type 4)
        press(-3);
        press(-5);
        Race race = HeadlessGame.firstRace("Ann");
        // stands in for driving: the player scored 500000, then is wrecked, which ends the race
        Field score = Race.class.getDeclaredField("score");
        score.setAccessible(true);
        score.setInt(race, 500000);
        wreck(-5);
        // the result, the setup, the main menu, the high scores' type-4 tab
        await(30, -2);
        press(-7);
        await(27, -2);
        press(-7);
        await(17, 31);
        press(-4);
        press(-5);
        await(17, 33);
        press(-4);
        assertTrue(rows().contains(",Cooper 600000,Ann 500000,Dale 400000,"));
        assertTrue(new SaveStore("dthrace").getString(4).contains(",Cooper,600000,Ann,500000,Dale,400000,"));
    }

    @Test
    public void j13zWheelStripDraggedOnePixelSnapsBackToItsCell() throws Exception {
        PortalJobsTest.menu(2);
        await(29, -2);
        ShopMenu shop = (ShopMenu) field(HeadlessGame.game, "shopMenu");
        int w = ((Sprite) field(shop, "categoryFrame")).getWidth();
        int x = (360 - 5 * (w + 8) + 8) / 2 + w / 2;
        int y = (Integer) field(shop, "levelRowY") + 5;
        // GameEngine counts pointer releases in releaseCount
        int released = (Integer) field(HeadlessGame.game, "releaseCount");
        // a tap on the wheels' category, whose strip shows its last five wheels, then the strip
        // dragged one pixel to the right
        int tabX = (Integer) field(shop, "categoryStripX") + w * 3 / 2;
        int tabY = (Integer) field(shop, "categoryCellY") + 2;
        display().pointerPressed(tabX, tabY);
        display().pointerReleased(tabX, tabY);
        display().pointerPressed(x, y);
        display().pointerDragged(x + 1, y);
        display().pointerReleased(x + 1, y);
        for (int i = 0; i < 750 && ((Integer) field(HeadlessGame.game, "releaseCount") < released + 2
                || (Integer) field(shop, "snapTargetPx") == -1 || !field(shop, "snapTargetPx").equals(field(shop, "scrollOffsetPx"))); i++) {
            Thread.sleep(20);
        }
        assertEquals(5, field(shop, "currentCategory"));
        assertEquals(field(shop, "snapTargetPx"), field(shop, "scrollOffsetPx"));
        press(-7);
        await(17, 31);
    }
}
