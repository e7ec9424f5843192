/*
 * Steps the hosted game one frame at a time, each frame one director animation interval of game
 * time, and prints the time whenever a different scene object is running.
 */
package com.hg.viking;

import com.hg.android.cocos2d.CCScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game with Robolectric as the host and keeps it running for -Dstart.seconds (game
 * time, default 10), saying which scene runs as it changes. Not part of the test suite; the
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class Start {

    @Test
    public void run() {
        float seconds = Float.parseFloat(System.getProperty("start.seconds", "10"));
        GameHost host = GameHost.start();
        float frame = com.hg.android.cocos2d.CCDirector.sharedDirector().animationInterval();
        CCScene shown = null;
        // The loop counts in float steps of the frame interval: 10 s at 1/60 s is about 601
        // passes, counting t = 0, though rounding can add or drop the last one.
        for (float t = 0; t <= seconds; t += frame) {
            CCScene scene = host.scene();
            // The check is by identity, so a new instance of the same scene class is reported
            // again.
            if (scene != shown) {
                shown = scene;
                System.out.printf("%7.2f s  running scene: %s%n", t, scene == null ? "none" : scene.getClass().getSimpleName());
            }
            host.frames(1);
        }
        System.out.printf("%7.2f s  stopped%n", seconds);
    }
}
