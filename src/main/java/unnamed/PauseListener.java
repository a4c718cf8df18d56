package unnamed;

/**
 * Told by the engine when the application is paused or resumed by the phone (setPaused), and when
 * the game canvas was hidden or the game stalled (showPauseMenu).
 */
public interface PauseListener {
    void setPaused(boolean paused);

    void showPauseMenu();
}
