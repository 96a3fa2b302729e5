/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;
    private boolean enabled = true;

    public void a(LegendForm form) {
        this.form = form;
    }

    /** Enabled. */
    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
