/*
 * Draws text with fixed-width sprite glyphs. The constructor loads a base font sprite whose frames
 * cover character codes 32 to 90, and load swaps in a second sprite plus a code-to-frame table for
 * other characters. drawString aligns the text with the width from measure, then paints one frame
 * per character. setLoader must run before any instance is built, since the constructor reads the
 * static loader.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class BitmapFont {
    private Sprite fontSprite;
    private Sprite charSprite;
    public int spacing;
    private int lineHeight;
    private int charWidth;
    private int fontId;
    private int charId;
    private Hashtable charMap;
    private Hashtable glyphMap;
    private static com.lannolor.agave.ResourceLoader resourceLoader;

    private BitmapFont(int fontId, Hashtable charMap, int spacing) {
        super();
        this.fontId = fontId;
        this.charId = -1;
        this.charMap = charMap;
        this.spacing = spacing;

        if(resourceLoader.isPreloaded(Engine.getSpriteKey(fontId))) {
            this.fontSprite = Engine.createSprite(fontId);
        }
        else {
            this.fontSprite = Engine.createSprite(fontId);
        }

        Sprite sprite;
        this.lineHeight = (sprite = this.fontSprite).getHeight();
        // A sprite 8 pixels wide with spacing -1 gives charWidth 7.
        this.charWidth = sprite.getWidth() + spacing;
    }

    public static void setLoader(com.lannolor.agave.ResourceLoader resourceLoader) {
        BitmapFont.resourceLoader = resourceLoader;
    }

    public static BitmapFont create(int id, Hashtable charMap, int n)
    {
        // Every font from this factory gets spacing -1.
        return new BitmapFont(id, charMap, -1);
    }

    public final void load(int id)
    {
        // charId starts at -1, so the first call unloads nothing and later calls release the
        // previous sprite.
        if(this.charId >= 0) {
            Engine.unloadSprite(this.charId);
        }

        // id must be a key in charMap; otherwise the cast result is null and intValue throws.
        this.charId = ((Integer)charMap.get(new Integer(id))).intValue();

        if(resourceLoader.isPreloaded(Engine.getSpriteKey(charId))) {
            this.charSprite = Engine.createSprite(charId);
        }
        else {
            this.charSprite = Engine.createSprite(charId);
        }

        String assetName = Engine.getGlyphMapName(charId);
        try {
            // If the table fails to load, glyphMap keeps its earlier value, which is null before
            // any successful load.
            glyphMap = resourceLoader.loadTable(assetName);
        }
        catch (IOException ignore) {}
    }

    public final int measure(String text)
    {
        text.toCharArray();
        int length = text.length();
        // Uses the same per-character step as drawString: with charWidth 7 and spacing -1, "ABC"
        // measures 3 * 6 = 18.
        return length * (this.charWidth + this.spacing);
    }

    public final int getCharWidth() {
        return this.charWidth;
    }

    public final int getBaseline() {
        return this.lineHeight;
    }

    public final void drawString(Graphics g, String text, int x, int y, int align)
    {
        Sprite sprite;
        int frame = 0;
        int width = measure(text);
        // Bits match the Graphics anchors: 0x10 TOP, 2 VCENTER, 0x40 BOTTOM, 4 LEFT, 1 HCENTER, 8
        // RIGHT. With neither TOP nor LEFT set, the center or bottom/right shifts apply.
        if((align & 0x10) == 0) {
            if((align & 2) != 0) {
                y -= lineHeight >> 1;
            }
            else if((align & 0x40) != 0) {
                y -= lineHeight;
            }
        }

        if((align & 4) == 0) {
            if((align & 1) != 0) {
                x -= width >> 1;
            }
            else if((align & 8) != 0) {
                x -= width;
            }
        }

        for(int i = 0; i < text.length(); i++) {
            frame = text.charAt(i);

            // Folds lowercase into uppercase, so 'a' (97) becomes 65 and uses the same frame as
            // 'A'.
            if(frame >= 97 && frame <= 122) {
                frame -= 32;
            }

            if(frame >= 32 && frame <= 90) {
                // Code 65 maps to base frame 33.
                frame -= 32;
                sprite = this.fontSprite;
            }
            else {
                int key = frame;
                // Characters outside 32 to 90 need load to have run first; a missing entry falls
                // back to base frame 10.
                frame = (glyphMap.get(new Integer(key)) == null) ? -1 : ((Integer)glyphMap.get(new Integer(key))).intValue();
                if(frame < 0) {
                    frame = 10;
                    sprite = this.fontSprite;
                }
                else {
                    sprite = this.charSprite;
                }
            }

            // either the character doesn't exist in a custom map or it exceeds bounds
            if(frame < 0 || frame >= sprite.getRawFrameCount()) {
                frame = 10;
                sprite = this.fontSprite;
            }

            sprite.setFrame(frame);
            sprite.setPosition(x, y);
            sprite.paint(g);
            x += this.charWidth + this.spacing;
        }
    }
}
