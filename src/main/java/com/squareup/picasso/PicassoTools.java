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
}
