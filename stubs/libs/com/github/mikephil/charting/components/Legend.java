/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;
    private boolean enabled = true;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /** Enabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
