/*
 * Checks ListView key navigation over six rows in a view three rows high. Moving down scrolls the
 * selected row into view at the bottom. With looping on, the selection wraps past either end; with
 * looping off, it stops at the last row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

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
        // The scrolled bottom of row 4 lines up with the bottom of the view, and indexAt maps its
        // scrolled top back to row 4.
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
}
