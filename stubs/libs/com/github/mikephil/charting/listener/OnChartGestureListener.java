/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
 * The chart calls scale, translate and gesture end under their shrunk names a / b, which some of
 * the app's listeners override; by default they go on to onChartScale, onChartTranslate and
 * onChartGestureEnd.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);

    /** Scale. */
    default void a(MotionEvent me, float scaleX, float scaleY) {
        onChartScale(me, scaleX, scaleY);
    }

    /** Translate: dX, dY are the distance from where the gesture started. */
    default void b(MotionEvent me, float dX, float dY) {
        onChartTranslate(me, dX, dY);
    }

    /** Gesture end. */
    default void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        onChartGestureEnd(me, lastPerformedGesture);
    }
}
