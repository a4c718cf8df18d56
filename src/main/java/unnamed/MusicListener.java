package unnamed;

/**
 * Told by the music player when the audio device is back (1) or lost to another program (2).
 */
public interface MusicListener {
    void audioDeviceChanged(int event);
}
