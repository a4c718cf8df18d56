package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class AnimationTest {

    @Test
    public void setFrameShowsTheFrameAsked() {
        UiTestSupport.install();
        // three 10x10 frames
        Sprite sprite = new Sprite(Image.createImage(30, 10), 10, 10);
        Animation animation = new Animation(sprite, 1, 2);
        animation.setFrame(2);
        assertEquals(2, animation.getCurrentFrame());
        assertEquals(2, sprite.getFrame());
    }
}
