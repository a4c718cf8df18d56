package com.lannolor.agave;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet. On the first start it runs the subclass's initGame hook, which creates the game,
 * registers it with setGame and sets the engine options; then the game canvas's thread starts.
 * Later starts and pauses resume and suspend the game.
 */
public abstract class Main extends MIDlet {
    private static Main instance;
    static boolean backBuffer;
    static boolean soundEnabled;
    static boolean pauseOnHide;
    static boolean debug;
    static boolean showFps;
    static boolean keyRepeat;
    static boolean fixedDelay;
    static long frameDelay;
    static boolean memoryLogging;
    private int mode;
    private Engine engine;
    private GameCanvas canvas;
    private boolean started;

    public Main() {
        instance = this;
    }

    public static Main getInstance() {
        return instance;
    }

    /** Creates the game and configures the engine. */
    protected abstract void initGame();

    protected void startApp() {
        if (!started) {
            started = true;
            initGame();
            // No canvas when setGame failed: there is no game to run.
            if (canvas != null) {
                new Thread(canvas).start();
            }
        } else if (engine != null) {
            engine.suspend(0);
        }
    }

    protected void pauseApp() {
        if (engine != null) {
            engine.suspend(1);
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (engine != null) {
            engine.exit();
        }
    }

    /** Engine mode: 1 shows the loading screen during loading state changes, 0 does not. */
    public void setDisplayMode(int mode) {
        this.mode = mode;
    }

    /**
     * Registers the game with the canvas of a platform: 3 is the Nokia UI full-screen canvas,
     * which must be present on the phone.
     */
    public void setGame(Engine game, int platform) throws ClassNotFoundException {
        if (platform != 3) {
            throw new ClassNotFoundException("platform " + platform);
        }
        Class.forName("com.nokia.mid.ui.FullCanvas");
        engine = game;
        game.mode = mode;
        canvas = new GameCanvas();
        canvas.setEngine(game);
        Engine.view = canvas;
    }

    public void setFullScreenMode(boolean on) {
        canvas.setFullScreenMode(on);
    }

    /** Paint through an off-screen image. */
    public void setDoubleBuffered(boolean on) {
        backBuffer = on;
    }

    /** Shows the game canvas. */
    public void initDisplay() {
        setView(canvas);
    }

    /** Whether music is on when a music player is created. */
    public void setSoundEnabled(boolean on) {
        soundEnabled = on;
    }

    /** Show the game's pause menu when the canvas is hidden. */
    public void setPauseOnHide(boolean on) {
        pauseOnHide = on;
    }

    /** Log every state change. */
    public void setDebugMode(boolean on) {
        debug = on;
    }

    /** Draw the ticks per second in the top left corner. */
    public void setShowFps(boolean on) {
        showFps = on;
    }

    /** Repeat a held key (key event type 2). */
    public void setKeyRepeat(boolean on) {
        keyRepeat = on;
    }

    /** A fixed frame length in ms instead of the engine's own. */
    public void setFrameDelay(boolean fixed, long ms) {
        fixedDelay = fixed;
        frameDelay = ms;
    }

    /** Log free memory once a second. */
    public void setMemoryLogging(boolean on) {
        memoryLogging = on;
    }

    public void setView(Displayable view) {
        Display.getDisplay(this).setCurrent(view);
    }

    /** The game canvas. */
    public Displayable getMainView() {
        return canvas;
    }

    /** Images are drawn with MIDP 2.0 drawRegion. */
    public static int getImageType() {
        return 1;
    }

    public static boolean hasCommandsSupport() {
        return true;
    }

    public static boolean hasBackBufferSupport() {
        return backBuffer;
    }

    public static boolean hasManualInterruptionSupport() {
        return true;
    }

    public static boolean hasServiceRepaintsSupport() {
        return true;
    }
}
