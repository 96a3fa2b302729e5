/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * No animation: the phases stay at 1.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
