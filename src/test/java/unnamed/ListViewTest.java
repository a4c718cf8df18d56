package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ListViewTest {

    @Test
    public void keysMoveTheSelectionAndScrollItIntoView() {
        Font font = UiTestSupport.install();
        // room for three rows and their gaps
        ListView list = new ListView(200, 3 * font.getHeight() + 10, 149);
        list.setPosition(10, 20);
        list.setItems(new String[] {"a", "b", "c", "d", "e", "f"}, null, 1, font, null, 4);
        for (int i = 0; i < 4; i++) {
            list.handleKey(87);
        }
        assertEquals("e", list.getSelectedText());
        Row row = list.getRow(4);
        assertTrue(list.getScrollY() < 0);
        assertEquals(list.getY() + list.getHeight(), row.getY() + row.getHeight() + list.getScrollY());
        assertEquals(4, list.indexAt(row.getY() + list.getScrollY()));
        // past the last row the selection wraps to the top, and up wraps back
        list.handleKey(87);
        list.handleKey(87);
        assertEquals(0, list.getSelectedIndex());
        assertEquals(0, list.getScrollY());
        list.handleKey(85);
        assertEquals("f", list.getSelectedText());
        list.setLooping(false);
        list.handleKey(87);
        assertEquals(5, list.getSelectedIndex());
    }

    @Test
    public void aWheelIconTakesTheSizeAndFramesOfItsSprites() {
        Sprite[] sheets = MenuView.sprites.clone();
        try {
            // one 40x50 frame, and two 20x30 frames
            MenuView.sprites[2] = UiTestSupport.sprite(40, 50);
            MenuView.sprites[1] = new Sprite(Image.createImage(40, 30), 20, 30);
            ToggleItem item = new ToggleItem(2, 0, 2, 0, 100);
            item.setFrames(1, 1, 2, 0);
            assertEquals(30, item.getHeight());
            assertEquals(50, item.getAlternateHeight());
            item.paint(Image.createImage(100, 100).getGraphics());
            assertEquals(1, MenuView.sprites[1].getFrame());
        } finally {
            System.arraycopy(sheets, 0, MenuView.sprites, 0, 3);
        }
    }
}
