/*
 * Sets up enough of a MicroEmulator device for game code to run without a screen or a MIDlet.
 * install builds the device only once. On every call it puts in a fresh in-memory record store and
 * sets the engine's sprite data, resource path and screen size. sprite calls install first, so
 * images can be made in any order of test calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.lannolor.agave.Engine;
import com.lannolor.deathrace.SpriteTable;

/**
 * A headless MicroEmulator device for tests: system fonts, and images read from the class path
 * (without a running MIDlet the stock display cannot find them), an empty record store in memory.
 * Also gives Engine the 002 sprite table and a 360x640 screen.
 */
public final class UiTestSupport {

    public static Font install() {
        System.setProperty("java.awt.headless", "true");
        // The device is built only on the first call; later calls keep it, along with its fonts
        // and its display.
        if (DeviceFactory.getDevice() == null) {
            J2SEDevice device = new J2SEDevice();
            DeviceFactory.setDevice(device);
            device.init(new EmulatorContext() {
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay display = new J2SEDeviceDisplay(this) {
                    // Overriding the lookup by name sends every image name to this class's class
                    // path and leaves decoding to the stream variant.
                    public Image createImage(String name) throws IOException {
                        return createImage(UiTestSupport.class.getResourceAsStream(name));
                    }
                };
                private final FontManager fonts = new J2SEFontManager();

                // There is no component to draw on in a headless run, so this returns null.
                public DisplayComponent getDisplayComponent() {
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return UiTestSupport.class.getResourceAsStream(name);
                }

                // No platform requests are served; each one returns false.
                public boolean platformRequest(String url) {
                    return false;
                }
            });
        }
        // A new manager on each call drops any records that a previous test stored.
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager; every other emulator method returns null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(UiTestSupport.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
        Engine.setSpriteData(SpriteTable.spriteNames, SpriteTable.spriteSizes, SpriteTable.groupCounts, SpriteTable.emptyInts);
        Engine.setResourcePath("com/lannolor/deathrace");
        Engine.setScreenSize(360, 640);
        return Font.getFont(0, 0, 8);
    }

    /** A blank one-frame sprite. */
    public static javax.microedition.lcdui.game.Sprite sprite(int width, int height) {
        // install must run first so the device exists before Image.createImage; it also replaces
        // the record store.
        install();
        return new javax.microedition.lcdui.game.Sprite(Image.createImage(width, height));
    }
}
