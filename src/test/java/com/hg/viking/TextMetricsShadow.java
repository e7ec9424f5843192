/*
 * Replaces Paint's text measuring under Robolectric with fixed shares of the text size, so a width
 * grows with the number of characters and a height with the size.
 */
package com.hg.viking;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text measures as a device font gives them (Robolectric's own Paint measures a text by its
 * length and gives no font height), so a label has the size it has on screen and can be tapped.
 */
@Implements(Paint.class)
public class TextMetricsShadow extends ShadowPaint {

    @Implementation
    protected float measureText(String text) {
        // For example, 10 characters at size 20 measure 10 × 20 × 0.55 = 110.
        return text.length() * getTextSize() * 0.55f;
    }

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics m) {
        if (m != null) {
            m.top = m.ascent = -0.8f * getTextSize();
            m.bottom = m.descent = 0.25f * getTextSize();
        }
        // The returned line spacing is descent minus ascent: 0.25 − (−0.8) = 1.05 times the size.
        return 1.05f * getTextSize();
    }
}
