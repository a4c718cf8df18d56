package com.lannolor.agave;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.MusicListener;

/**
 * Plays one of the game's music files at a time through MMAPI. Any failure of the player is
 * logged and leaves the game silent; it never stops the game.
 */
public class MusicPlayer implements PlayerListener {
    private String[] files;
    private ResourceLoader loader;
    private String mimeType;
    private MusicListener listener;
    private int volume = 100;
    private boolean enabled;
    private int track;
    private Player player;

    MusicPlayer(String[] files, ResourceLoader loader, int track) {
        this.files = files;
        this.loader = loader;
        this.track = track;
        enabled = Main.soundEnabled;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    /** Volume in percent. */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The track last asked for, -1 after a stop. */
    public int getTrack() {
        return track;
    }

    /**
     * Plays track loops more times (-1 endlessly); track -1 stops. The track already playing goes
     * on unless restart is set. Nothing plays while music is disabled.
     */
    public synchronized void play(int track, int loops, boolean restart) {
        if (track == this.track && player != null && !restart) {
            return;
        }
        this.track = track;
        if (player != null) {
            player.close();
            player = null;
        }
        if (track < 0 || !enabled) {
            return;
        }
        try {
            player = Manager.createPlayer(loader.open(files[track]), mimeType);
            player.addPlayerListener(this);
            player.realize();
            player.setLoopCount(loops < 0 ? -1 : loops + 1);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.close();
                player = null;
            }
        }
    }

    /** Tells the listener when the audio device is lost (2) and back again (1). */
    public void playerUpdate(Player p, String event, Object data) {
        if (listener != null && PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            listener.audioDeviceChanged(1);
        } else if (listener != null && PlayerListener.DEVICE_UNAVAILABLE.equals(event)) {
            listener.audioDeviceChanged(2);
        }
    }
}
