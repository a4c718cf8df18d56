package com.lannolor.deathrace;

import static com.lannolor.deathrace.HeadlessGame.await;
import static com.lannolor.deathrace.HeadlessGame.field;
import static com.lannolor.deathrace.HeadlessGame.form;
import static com.lannolor.deathrace.HeadlessGame.press;
import static com.lannolor.deathrace.HeadlessGame.wreck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lannolor.agave.Engine;
import com.lannolor.agave.SaveStore;

import unnamed.ActionButton;
import unnamed.ListView;
import unnamed.MenuView;

/** J5 the portal, J14 an unpaid SMS purchase (the retry offer), J20 the portal's reward: one game from the first start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalJobsTest {

    static boolean dialog() throws Exception {
        return (Boolean) field(HeadlessGame.game, "dialogShown");
    }

    /** Waits up to 15 s for the portal screen with this title and no dialog over it. */
    static void screen(String title) throws Exception {
        for (int i = 0; i < 750 && (dialog() || !title.equals(((String[]) field(HeadlessGame.game, "headerLines"))[0])); i++) {
            Thread.sleep(20);
        }
        assertEquals(title, ((String[]) field(HeadlessGame.game, "headerLines"))[0]);
    }

    /** Waits up to 15 s for a dialog, then answers it with the key. */
    static void answer(int key) throws Exception {
        for (int i = 0; i < 750 && !dialog(); i++) {
            Thread.sleep(20);
        }
        press(key);
    }

    /** Confirms the dialogs that come up until the icon grid has shown for 0.4 s. */
    static void grid() throws Exception {
        for (int i = 0, shown = 0; i < 1000 && shown < 20; i++) {
            if (dialog()) {
                press(-5);
            }
            shown = (Integer) field(HeadlessGame.game, "viewMode") == 0 && !dialog() ? shown + 1 : 0;
            Thread.sleep(20);
        }
        screen("Game portal");
    }

    /** Turns the main menu's carousel to the item and selects it. */
    static void menu(int index) throws Exception {
        await(17, 31);
        MenuView view = (MenuView) field(HeadlessGame.game, "menuView");
        for (int i = 0; i < 9; i++) {
            while (!view.isIdle()) {
                Thread.sleep(20);
            }
            if (view.getSelectedIndex() == index || i == 8) {
                press(-5);
                return;
            }
            press(-4);
        }
    }

    @Test
    public void j05PortalFromTheTitleAndFromTheMainMenu() throws Exception {
        HeadlessGame.toPortal();
        // first start: the country list, then the refresh the stand-in answers and the account nag
        screen("Country and operator");
        press(-5);
        grid();
        assertEquals(12, ((String[]) field(HeadlessGame.game, "itemTexts")).length);
        press(-4, -5);
        screen("News (1/2)");
        press(-4);
        screen("News (2/2)");
        press(-7);
        grid();
        // rankings: no to the refresh offered first, then the top 3, a dotted row, the player's rows
        press(-4, -4, -5);
        answer(-7);
        screen("Top drivers (1/1)");
        assertEquals(7, ((ListView) field(HeadlessGame.game, "portalList")).getRows().length);
        press(-7);
        grid();
        // recommend to a friend: no number is refused; the number typed in the native form goes by
        // SMS, whose failure the portal ignores
        press(-4, -4, -4, -5);
        screen("Tell a friend");
        press(-6);
        answer(-5);
        screen("Tell a friend");
        press(-5);
        form(Command.OK, "5551234");
        press(-6);
        Thread.sleep(1000);
        assertEquals(26, HeadlessGame.game.getState());
        press(-7);
        grid();
        // the update check (same version), more games and its link
        press(-4, -4, -4, -4, -4, -5);
        grid();
        press(-4, -4, -4, -4, -4, -4, -5);
        screen("More games (1/2)");
        press(-5);
        screen("More games (1/2)");
        press(-7);
        grid();
        // the operator's link: the grid comes back and works
        press(-4, -4, -4, -4, -4, -4, -4, -5);
        grid();
        press(-4, -5);
        screen("News (1/2)");
        press(-7);
        grid();
        press(-3, -3, -3, -3, -5);
        screen("Country and operator");
        press(-5);
        grid();
        press(-3, -3, -3, -5);
        screen("Info");
        press(-7);
        grid();
        // back to the game, then the main menu's portal item
        press(-5);
        menu(5);
        await(26, -2);
        grid();
        press(-5);
        await(17, 31);
    }

    @Test
    public void j14RetryOfferBoughtBySmsEndsUnpaid() throws Exception {
        // a career: the name, then the first race lost three times brings the retry offer
        menu(0);
        HeadlessGame.firstRace("Ann");
        wreck(-7);
        wreck(-7);
        wreck(-5);
        await(200, -2);
        int coins = ShopMenu.coinsValue();
        press(-6);
        await(21, 104);
        assertEquals(Engine.texts[168], field(HeadlessGame.game, "statusText"));
        assertEquals(coins, ShopMenu.coinsValue());
        assertEquals(coins, new SaveStore("dthrace").getInt(6));
        // then the race's result
        press(-6);
        await(30, -2);
        press(-7);
        await(27, -2);
        press(-7);
    }

    @Test
    public void j20TheAccountsFirstSignUpIsRewarded() throws Exception {
        menu(5);
        await(26, -2);
        grid();
        int coins = ShopMenu.coinsValue();
        press(-4, -4, -4, -4, -5);
        form(Command.OK, "ann@example.com", "secret", "Ann");
        grid();
        press(-5);
        await(202, -2);
        assertEquals(coins + 200, ShopMenu.coinsValue());
        SaveStore store = new SaveStore("dthrace");
        assertEquals(coins + 200, store.getInt(6));
        assertEquals("", store.getString(14));
        press(-6);
        await(17, 31);
    }

    @Test
    public void j05bAnUntitledGridOfOtherIconsIsPainted() throws Exception {
        menu(5);
        await(26, -2);
        grid();
        GameEngine game = HeadlessGame.game;
        Image[] icons = (Image[]) field(game, "itemImages");
        // the server shows a grid of as many icons, in reverse order, without a title
        game.showIconGrid(null, (String[]) field(game, "itemTexts"), new int[] {11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, null,
                (ActionButton[]) field(game, "actions"));
        game.render(Image.createImage(360, 640).getGraphics());
        // the icons of the new ids are loaded (the stand-in icons all look alike)
        assertNotSame(icons, field(game, "itemImages"));
        press(-5);
        await(17, 31);
    }
}
