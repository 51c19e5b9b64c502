/*
 * Stand-in for the support library's ViewCompat (android.support.v4.view), which the sliding-up
 * panel library (com.sothree.slidinguppanel) calls. The support library can't sit beside the
 * androidx libraries this app uses (their resources clash), so the members the panel calls are
 * written here over the framework's own View methods.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
