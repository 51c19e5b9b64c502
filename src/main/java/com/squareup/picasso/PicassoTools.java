package com.squareup.picasso;

/**
 * The app's Picasso helper, kept in Picasso's package.
 */
public class PicassoTools {

    /**
     * Loads the request's image into the target.
     */
    public static void into(RequestCreator requestCreator, Target target) {
        requestCreator.into(target);
    }

    /**
     * Empties the images that Picasso keeps in memory (its cache is reachable from this package only).
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
