package unnamed;

import com.lannolor.agave.ResourceLoader;

/**
 * Holds the resource loader the game's images are read through.
 */
public final class Images {

    static ResourceLoader loader;

    public static void setLoader(ResourceLoader resourceLoader) {
        loader = resourceLoader;
    }
}
