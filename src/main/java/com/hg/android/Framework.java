/*
 * Holds one eagerly created instance whose hideSystemUI sets the immersive full-screen flags on an
 * activity's decor view.
 */
package com.hg.android;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Services of the maker's framework that the activity uses.
 */
public class Framework {

    private static final Framework instance = new Framework();

    public static Framework getInstance() {
        return instance;
    }

    /**
     * Full screen with the system bars hidden until the user swipes them in (immersive sticky,
     * from KITKAT on); older releases keep their window flags.
     */
    public void hideSystemUI(Activity activity) {
        // Below KITKAT nothing is changed, since the immersive flag first appeared in that
        // release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The LAYOUT flags lay content out as if the bars were hidden, so the view does not
            // resize when they appear or vanish.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
