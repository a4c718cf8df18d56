package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.lannolor.agave.Engine;
import com.lannolor.deathrace.SpriteTable;

/** MicroEmulator's display without a window, so tests can make lcdui images; sprites from 002's table. */
public final class TestPhone {
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return TestPhone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        // the display loads images through the current MIDlet's class
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        };
        Engine.setSpriteData(SpriteTable.spriteNames, SpriteTable.spriteSizes, SpriteTable.stateCodes, SpriteTable.emptyInts);
        Engine.setResourcePath("com/lannolor/deathrace");
        started = true;
    }

    /** A blank one-frame sprite. */
    public static Sprite sprite(int width, int height) {
        start();
        return new Sprite(Image.createImage(width, height));
    }
}
