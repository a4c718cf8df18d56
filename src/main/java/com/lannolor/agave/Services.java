package com.lannolor.agave;

/**
 * Creates the platform's resource loader, record stores and music player.
 */
public class Services {

    public ResourceLoader createResourceLoader() {
        return new ResourceLoader();
    }

    public SaveStore openStore(String name) {
        return new SaveStore(name);
    }

    /**
     * A player of type 1 (MMAPI) over the given resource files, starting at track; throws
     * ClassNotFoundException when the phone has no MMAPI or for another type.
     */
    public MusicPlayer createMusicPlayer(int type, String[] files, ResourceLoader loader, int track) throws ClassNotFoundException {
        if (type != 1) {
            throw new ClassNotFoundException("music player type " + type);
        }
        Class.forName("javax.microedition.media.Manager");
        return new MusicPlayer(files, loader, track);
    }
}
