package com.lannolor.agave;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ObjectList;
import unnamed.PauseListener;

/**
 * Engine base of a game module. It keeps the state machine (with its loading screen and overlays),
 * the menu tree, languages and texts, the sprite image cache and the drawing helpers, and turns the
 * phone's keys and touches into engine codes. The phone canvas unnamed.GameCanvas drives it: it
 * calls tick, paint and the input entries from its own thread and the system's.
 */
public abstract class Engine {
    /** Game area, set once when the canvas first reports its size. */
    public static int width, height, centerX;
    /** Current canvas size; follows size changes. */
    public static int displayWidth, displayHeight, displayCenterX;
    public static String[] texts;
    public static int language;
    public static int tickCount;
    public static Sprite softKeys;
    public static int[][] spriteBounds;

    /** Frame length in ms when Main sets no fixed frame delay. */
    private static final int FRAME_TIME = 50;
    /** Phone key codes -1..-8 (up, down, left, right, fire, left soft, right soft, clear) as engine codes. */
    private static final int[] KEY_CODES = {85, 87, 88, 86, 91, 89, 90, 95};

    private static String[] spriteNames;
    static String resourcePath = "";
    /** Cached sprite images by sprite name. */
    static Hashtable images = new Hashtable();
    private static int progress;
    private static boolean loading;
    /** The driver canvas, set by Main.setGame; painted from addProgress during a loading change. */
    static Canvas view;

    /** Set false by the driver once init and the back buffer are done; nothing is painted before. */
    public boolean paused = true;
    /** 1: a loading change shows the loading state 0 while its handlers run (Main.setDisplayMode). */
    int mode = 1;
    private int initialState;
    private int initialParam;
    private int state = -1;
    private int subState = -1;
    private int previousState = -1;
    private int previousSubState = -1;
    private int nextState = -1;
    /** The state a change being applied goes to. */
    private int target = -1;
    private int nextSubState;
    private int nextParam;
    private boolean nextLoading;
    private boolean finished;
    private boolean suspended;
    private boolean shown;
    /** Overlay stack of {id, sub}. */
    private Vector overlays = new Vector();
    /** Input and system events waiting for the next tick: {kind, a, b, c}. */
    private Vector events = new Vector();
    private Hashtable menus = new Hashtable();
    private Vector languages = new Vector();
    private Hashtable languageCodes = new Hashtable();
    private int[] defaultCodes;
    private String[] languageNames;
    private Image backBuffer;
    private int heldKey = -1;
    private long heldSince;
    private long lastRepeat;
    private long tickTime;
    private int fps;
    private int frames;
    private long second;

    protected Engine(int initialState) {
        this.initialState = initialState;
    }

    /** Sets the param that the first state's enter event receives. */
    public void init(int param) {
        initialParam = param;
    }

    public int getInitialState() {
        return initialState;
    }

    public int getInitialMode() {
        return mode;
    }

    public int getInitialParam() {
        return initialParam;
    }

    /** Starts the state machine in the given state. */
    public void init(int state, int mode, int param) {
        this.mode = mode;
        changeState(state, -1, param, false);
        applyChanges();
    }

    // ----- hooks of the game -----

    protected abstract void update();

    public abstract void render(Graphics g);

    public abstract void keyEvent(int key, int type);

    public abstract void pointerEvent(int x, int y, int type);

    /** Enter (phase 0) or leave (phase 1) of a state, sub-state or overlay; id 1 is suspend/resume. */
    public abstract void onStateEvent(int id, int param, int phase);

    protected abstract String getMenuTitle(int id);

    protected void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    // ----- state machine -----

    /** Queues a change to state and sub-state (-1 none); the last request of a tick wins. */
    public synchronized void changeState(int state, int sub, int param, boolean loading) {
        nextSubState = sub;
        nextParam = param;
        nextLoading = loading;
        nextState = state;
    }

    private void applyChanges() {
        while (nextState != -1) {
            int s, sub, param;
            boolean load, full;
            synchronized (this) {
                s = nextState;
                sub = nextSubState;
                param = nextParam;
                load = nextLoading && mode == 1;
                full = nextLoading || s != state;
                nextState = -1;
            }
            target = s;
            previousState = state;
            previousSubState = subState;
            if (Main.debug) {
                System.out.println("state " + state + "/" + subState + " -> " + s + "/" + sub + " param " + param);
            }
            if (load) {
                progress = 0;
                loading = true;
                state = 0;
                addProgress(0);
            }
            if (previousSubState != -1) {
                onStateEvent(previousSubState, param, 1);
            }
            if (full && previousState != -1) {
                onStateEvent(previousState, param, 1);
            }
            subState = sub;
            if (!load) {
                state = s;
            }
            if (full) {
                onStateEvent(s, param, 0);
            }
            if (sub != -1) {
                onStateEvent(sub, param, 0);
            }
            state = s;
            target = -1;
            loading = false;
        }
    }

    public int getState() {
        return state;
    }

    public int getSubState() {
        return subState;
    }

    /** Sets the sub-state without leave or enter events. */
    public void setSubState(int sub) {
        subState = sub;
    }

    /** The state a queued or running change goes to, -1 when there is none. */
    public int getNextState() {
        return nextState != -1 ? nextState : target;
    }

    public int getPreviousState() {
        return previousState;
    }

    public int getPreviousSubState() {
        return previousSubState;
    }

    /** True once the canvas is shown and running, and not during a loading change. */
    public boolean isReady() {
        return shown && !paused && !loading;
    }

    public static void addProgress(int n) {
        progress += n;
        if (loading && view != null) {
            view.repaint();
            view.serviceRepaints();
        }
    }

    public static int getProgress() {
        return progress > 100 ? 100 : progress;
    }

    public void showOverlay(int id, int sub) {
        overlays.addElement(new int[] {id, sub});
        onStateEvent(id, 0, 0);
        if (sub != -1) {
            onStateEvent(sub, 0, 0);
        }
    }

    public void hideOverlay() {
        int[] top = (int[]) overlays.lastElement();
        overlays.removeElementAt(overlays.size() - 1);
        if (top[1] != -1) {
            onStateEvent(top[1], 0, 1);
        }
        onStateEvent(top[0], 0, 1);
    }

    public int getOverlay() {
        return overlays.isEmpty() ? -1 : ((int[]) overlays.lastElement())[0];
    }

    // ----- menus -----

    public void defineMenu(int menu, int[] items) {
        Vector list = new Vector();
        for (int i = 0; i < items.length; i++) {
            list.addElement(new Integer(items[i]));
        }
        menus.put(new Integer(menu), list);
    }

    /** Inserts item at index (-1 appends); a menu not defined yet is created. */
    public void addMenuItem(int menu, int item, int index) {
        Vector list = (Vector) menus.get(new Integer(menu));
        if (list == null) {
            menus.put(new Integer(menu), list = new Vector());
        }
        if (index == -1) {
            list.addElement(new Integer(item));
        } else {
            list.insertElementAt(new Integer(item), index);
        }
    }

    public String[] getMenuLabels(int menu) {
        Vector list = (Vector) menus.get(new Integer(menu));
        String[] labels = new String[list.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getMenuTitle(((Integer) list.elementAt(i)).intValue());
        }
        return labels;
    }

    /** The item at index of menu, -1 when there is none. */
    public int getMenuAction(int menu, int index) {
        Vector list = (Vector) menus.get(new Integer(menu));
        return list == null || index < 0 || index >= list.size() ? -1 : ((Integer) list.elementAt(index)).intValue();
    }

    /** The menu that holds menu as an item, -1 for a root menu. */
    public int getParentMenu(int menu) {
        for (Enumeration e = menus.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            if (((Vector) menus.get(key)).indexOf(new Integer(menu)) != -1) {
                return key.intValue();
            }
        }
        return -1;
    }

    /** The index of item in its parent menu, so that the parent reopens on it; 0 when it has none. */
    public int restoreMenuIndex(int item) {
        int parent = getParentMenu(item);
        return parent == -1 ? 0 : ((Vector) menus.get(new Integer(parent))).indexOf(new Integer(item));
    }

    // ----- languages and texts -----

    /** Font sprite ids per font slot for languages without their own. */
    public void setDefaultLanguageCodes(int[] codes) {
        defaultCodes = codes;
    }

    public void addLanguage(int id) {
        languages.addElement(new Integer(id));
    }

    public void setLanguageCodes(int id, int[] codes) {
        languageCodes.put(new Integer(id), codes);
    }

    /** Reads the names of the registered languages from languages.txt (lines ID=Name). */
    public void finishLanguages() {
        Hashtable names = new Hashtable();
        try {
            String[] lines = ResourceLoader.split(new ResourceLoader().readText(resourcePath + "/languages.txt"), '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0) {
                    names.put(Integer.valueOf(lines[i].substring(0, eq).trim()), lines[i].substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        languageNames = new String[languages.size()];
        for (int i = 0; i < languageNames.length; i++) {
            Object name = names.get(languages.elementAt(i));
            languageNames[i] = name != null ? (String) name : languages.elementAt(i).toString();
        }
    }

    public String[] getLanguageNames() {
        return languageNames;
    }

    /** Loads texts<language>.txt from path; the two characters \n in a line stand for a line break. */
    public void loadTexts(String path, ResourceLoader loader) {
        try {
            String[] lines = ResourceLoader.split(loader.readText(path + "/texts" + language + ".txt"), '\n');
            for (int i = 0; i < lines.length; i++) {
                lines[i] = replace(lines[i], "\\n", "\n");
            }
            texts = lines;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadTexts(int lang, String path, ResourceLoader loader) {
        language = lang;
        loadTexts(path, loader);
    }

    /** Loads the language whose name (from getLanguageNames) is given. */
    public void loadTexts(String name, String path, ResourceLoader loader) {
        for (int i = 0; i < languageNames.length; i++) {
            if (languageNames[i].equals(name)) {
                loadTexts(((Integer) languages.elementAt(i)).intValue(), path, loader);
            }
        }
    }

    /** The default font sprite of a font slot. */
    public int getFontImage(int slot) {
        return defaultCodes[slot];
    }

    /** Language id to font sprite id (both Integer) of a font slot. */
    public Hashtable getLanguageFonts(int slot) {
        Hashtable fonts = new Hashtable();
        for (int i = 0; i < languages.size(); i++) {
            int[] codes = (int[]) languageCodes.get(languages.elementAt(i));
            fonts.put(languages.elementAt(i), new Integer((codes != null ? codes : defaultCodes)[slot]));
        }
        return fonts;
    }

    /** Replaces every occurrence of token in text by value. */
    public static String replace(String text, String token, String value) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        for (int at; (at = text.indexOf(token, from)) != -1; from = at + token.length()) {
            out.append(text.substring(from, at)).append(value);
        }
        return out.append(text.substring(from)).toString();
    }

    // ----- sprites -----

    /**
     * Sprite names ("g_car1_54x54" is <resourcePath>/g_car1_54x54.png) and frame sizes. The group
     * counts and the frame table of the data are not needed here: every sprite is a row of equal
     * frames.
     */
    public static void setSpriteData(String[] names, int[][] sizes, int[] groupCounts, int[] frames) {
        spriteNames = names;
        spriteBounds = sizes;
    }

    public static void setResourcePath(String path) {
        resourcePath = path;
    }

    private static Image getImage(int id) {
        Image image = (Image) images.get(spriteNames[id]);
        if (image == null) {
            try {
                image = Image.createImage("/" + resourcePath + "/" + spriteNames[id] + ".png");
            } catch (IOException e) {
                throw new RuntimeException(spriteNames[id] + ": " + e);
            }
            images.put(spriteNames[id], image);
        }
        return image;
    }

    /** A new Sprite over the cached image of sprite id. */
    public static Sprite createSprite(int id) {
        return new Sprite(getImage(id), spriteBounds[id][0], spriteBounds[id][1]);
    }

    /** Preloads the image of sprite id. */
    public static void addSprite(int id) {
        getImage(id);
    }

    public static void unloadSprite(int id) {
        images.remove(spriteNames[id]);
    }

    public static void clearSprites() {
        images.clear();
    }

    /** Ends a batch of preloads or unloads: the memory of dropped images is reclaimed now. */
    public static void endSpriteBatch(int id) {
        System.gc();
    }

    public static String getSpriteKey(int id) {
        return spriteNames[id];
    }

    public static String getGlyphMapName(int id) {
        return spriteNames[id] + ".glyphs";
    }

    public static Sprite loadSoftKeys(int id) {
        return createSprite(id);
    }

    /** The entries of the text resource name, split at separator, as Strings. */
    public static ObjectList openList(String name, String separator) {
        ObjectList list = new ObjectList();
        try {
            String[] parts = ResourceLoader.split(new ResourceLoader().readText(resourcePath + "/" + name), separator.charAt(0));
            for (int i = 0; i < parts.length; i++) {
                list.add(parts[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    // ----- drawing -----

    /**
     * Fills the box with steps bands going from colour c1 to c2 over length pixels, top to bottom
     * (vertical) or left to right; the last band reaches the end of the box.
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int c1, int c2, int steps, int length,
            boolean vertical) {
        int size = vertical ? h : w;
        for (int i = 0; i < steps; i++) {
            int a = i * length / steps;
            int b = i == steps - 1 ? size : (i + 1) * length / steps;
            if (a >= size) {
                break;
            }
            int color = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int from = c1 >> shift & 255;
                color |= from + ((c2 >> shift & 255) - from) * i / (steps > 1 ? steps - 1 : 1) << shift;
            }
            g.setColor(color);
            if (vertical) {
                g.fillRect(x, y + a, w, Math.min(b, size) - a);
            } else {
                g.fillRect(x + a, y, Math.min(b, size) - a, h);
            }
        }
    }

    /** Draws text in font f; each "\n" starts a new line one font height lower. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, Font f) {
        g.setFont(f);
        for (int from = 0, at; from <= s.length(); from = at + 1, y += f.getHeight()) {
            if ((at = s.indexOf('\n', from)) == -1) {
                at = s.length();
            }
            g.drawString(s.substring(from, at), x, y + getTextOffsetY(), anchor);
        }
    }

    /** Vertical correction for system-font text; MicroEmulator's fonts need none. */
    public static int getTextOffsetY() {
        return 0;
    }

    // ----- misc -----

    /** Queues a key press, as if the key had been pressed. */
    public void pressKey(int key) {
        post(0, key, 0, 0);
    }

    /** Ends the frame loop; the driver then calls quit. */
    public void exit() {
        finished = true;
    }

    public boolean openUrl(String url) throws ConnectionNotFoundException {
        return Main.getInstance().platformRequest(url);
    }

    // ----- driver side -----

    public static void setScreenSize(int w, int h) {
        width = displayWidth = w;
        height = displayHeight = h;
        centerX = displayCenterX = w / 2;
    }

    public void onSizeChanged(int w, int h) {
        displayWidth = w;
        displayHeight = h;
        displayCenterX = w / 2;
    }

    public void createBackBuffer() {
        backBuffer = Image.createImage(width, height);
    }

    public boolean isFinished() {
        return finished;
    }

    /** A loop gap far longer than the last tick means the device froze the game: show the pause menu. */
    public void checkInterruption(long last, long now) {
        if (now - last - tickTime > 3000) {
            post(2, 0, 0, 0);
        }
    }

    /** One frame: queued input and system events, update (not under an overlay or while suspended), state changes. */
    public void tick() {
        long start = System.currentTimeMillis();
        if (Main.keyRepeat && heldKey != -1 && start - heldSince >= 400 && start - lastRepeat >= 100) {
            lastRepeat = start;
            keyEvent(heldKey, 2);
        }
        while (!events.isEmpty()) {
            int[] e = (int[]) events.firstElement();
            events.removeElementAt(0);
            switch (e[0]) {
                case 0:
                    keyEvent(e[1], e[2]);
                    break;
                case 1:
                    pointerEvent(e[1], e[2], e[3]);
                    break;
                case 2:
                    if (this instanceof PauseListener) {
                        ((PauseListener) this).showPauseMenu();
                    }
                    break;
                default:
                    onStateEvent(1, 0, e[1]);
                    if (this instanceof PauseListener) {
                        ((PauseListener) this).setPaused(e[1] == 1);
                    }
                    break;
            }
        }
        if (!suspended && overlays.isEmpty()) {
            update();
        }
        applyChanges();
        tickCount++;
        frames++;
        if (start - second >= 1000) {
            fps = frames;
            frames = 0;
            second = start;
            if (Main.memoryLogging) {
                Runtime r = Runtime.getRuntime();
                System.out.println("memory " + r.freeMemory() + "/" + r.totalMemory());
            }
        }
        tickTime = System.currentTimeMillis() - start;
    }

    /** Sleeps for the rest of the frame, given the ms the frame took so far. */
    public void waitFrame(int elapsed) {
        long frame = Main.fixedDelay ? Main.frameDelay : FRAME_TIME;
        try {
            Thread.sleep(Math.max(frame - elapsed, 1));
        } catch (InterruptedException e) {
        }
    }

    public void quit() {
        Main.getInstance().notifyDestroyed();
    }

    public void paint(Graphics g) {
        if (paused) {
            return;
        }
        Graphics target = backBuffer != null ? backBuffer.getGraphics() : g;
        render(target);
        if (Main.showFps) {
            target.setColor(0xFFFF00);
            target.drawString(fps + " fps", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (backBuffer != null) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The canvas is visible again. */
    public void onShow() {
        shown = true;
    }

    /** The canvas is hidden: the game shows its pause menu if Main asks for pausing on hide. */
    public void onHide() {
        shown = false;
        if (Main.pauseOnHide) {
            post(2, 0, 0, 0);
        }
    }

    /** MIDlet pause (phase 1) or resume (phase 0), delivered as event 1 on the next tick. */
    void suspend(int phase) {
        post(3, phase, 0, 0);
    }

    private void post(int kind, int a, int b, int c) {
        events.addElement(new int[] {kind, a, b, c});
    }

    private static int toEngineKey(int key) {
        return key < 0 && key >= -KEY_CODES.length ? KEY_CODES[-key - 1] : key;
    }

    public void keyPressed(int key) {
        heldKey = toEngineKey(key);
        heldSince = lastRepeat = System.currentTimeMillis();
        post(0, heldKey, 0, 0);
    }

    public void keyReleased(int key) {
        heldKey = -1;
        post(0, toEngineKey(key), 1, 0);
    }

    public void onPointerPressed(int x, int y) {
        post(1, x, y, 0);
    }

    public void pointerReleased(int x, int y) {
        post(1, x, y, 1);
    }

    public void pointerDragged(int x, int y) {
        post(1, x, y, 2);
    }

    /** A command works as a soft key: back, cancel, stop and exit as the right one, others as the left. */
    public void commandAction(Command c) {
        int type = c.getCommandType();
        pressKey(type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT ? 90 : 89);
    }
}
