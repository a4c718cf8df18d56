/*
 * Checks that WeaponPanel shows queued weapon awards one popup at a time. The first award appears
 * at once, and the next waits in the private queue until the first popup's time runs out. Both
 * awards count in the total.
 */
package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.field;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import com.lannolor.agave.Engine;

import unnamed.ListView;
import unnamed.ObjectList;
import unnamed.UiTestSupport;

public class WeaponPanelTest {

    // lets the popup on screen run out, then takes one update step
    private static void expire(WeaponPanel panel) throws Exception {
        // Setting the private shownAt to zero makes the popup look as if it was shown long ago, so
        // the next update treats its time as spent without waiting.
        Field f = WeaponPanel.class.getDeclaredField("shownAt");
        f.setAccessible(true);
        f.setLong(panel, 0L);
        panel.update();
    }

    private static String popupText(WeaponPanel panel) throws Exception {
        return ((ListView) field(panel, "popup")).getRow(0).getCell(0).toString();
    }

    @Test
    public void queuedAwardsAreShownOnceEachInTurn() throws Exception {
        javax.microedition.lcdui.Font font = UiTestSupport.install();
        // Every text reads "text" plus its index, so the popup text shows which entry the panel
        // looked up.
        Engine.texts = new String[400];
        for (int i = 0; i < Engine.texts.length; i++) {
            Engine.texts[i] = "text" + i;
        }
        WeaponPanel panel = new WeaponPanel();
        panel.load();
        panel.reset(new ObjectList(), null, font);
        panel.award(2);
        panel.award(3);
        assertEquals("text178", popupText(panel));
        expire(panel);
        assertEquals("text179", popupText(panel));
        expire(panel);
        assertEquals(0, ((ObjectList) field(panel, "queue")).size);
        assertEquals(2, panel.getTotalCount());
    }
}
