package unnamed;

/**
 * The game actions (Canvas.UP, LEFT, ...) the game handles.
 */
public final class KeyConfig {

    private static KeyConfig instance;
    private byte[] gameKeys;

    public static KeyConfig getInstance() {
        if (instance == null) {
            instance = new KeyConfig();
        }
        return instance;
    }

    public void setGameKeys(byte[] keys) {
        gameKeys = keys;
    }
}
