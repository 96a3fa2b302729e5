/*
 * Builds animations for one View in two styles: property-animator pulse and rotation sequences, a
 * scale-and-fade restore, and view-animation sets that slide and fade. playPulse and playRotation
 * only load animators into an AnimatorSet the caller supplies, so the caller must start it, while
 * animateRestore builds and starts its own set.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    /**
     * Milliseconds; each applies to both the translate and the alpha part of its slide set.
     */
    public static final int SLIDE_OUT_DURATION = 400;
    public static final int SLIDE_IN_DURATION = 400;


    /**
     * Shrinks scale from 1.01 to 0.9 while fading alpha to 0.7, then grows back and fades in.
     * setDuration(1000) sets each child animator, so each half lasts 1000 ms and the whole pulse
     * about 2000 ms.
     */
    public static void playPulse(View view, AnimatorSet set) {
        ObjectAnimator sX0 = ObjectAnimator.ofFloat(view, "scaleX", 1.01f, 0.9f);

        ObjectAnimator sY0 = ObjectAnimator.ofFloat(view, "scaleY", 1.01f, 0.9f);

        ObjectAnimator sX1 = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.01f);

        ObjectAnimator sY1 = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.01f);


        ObjectAnimator a0 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.7f);

        ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "alpha", 0.7f, 1f);

        set.play(sX0).with(sY0).with(a0);
        // Every with() ties to sX1, so sX1, sY1 and a1 all wait for sX0 to end.
        set.play(sX1).with(sY1).after(sX0).with(a1);
        set.setDuration(1000);
    }

    /**
     * Two half turns, 0 to 180 then 180 to 360 degrees, each lasting 2000 ms, so a full turn takes
     * 4000 ms.
     */
    public static void playRotation(View view, AnimatorSet set) {
        ObjectAnimator r0 = ObjectAnimator.ofFloat(view, "rotation", 0, 180f);
        ObjectAnimator r1 = ObjectAnimator.ofFloat(view, "rotation", 180, 360f);
        set.play(r0).before(r1);
        set.setDuration(2000);
    }

    public static void animateRestore(View src) {
        // Starting from the current values lets a view return to full size and opacity mid-pulse
        // without a jump.
        float sY = src.getScaleY();
        float sX = src.getScaleX();
        float alpha = src.getAlpha();

        ObjectAnimator sX1 = ObjectAnimator.ofFloat(src, "scaleX", sX, 1f);
        ObjectAnimator sY1 = ObjectAnimator.ofFloat(src, "scaleY", sY, 1f);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(src, "alpha", alpha, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(sX1).with(sY1).with(a1);
        set.setDuration(300);
        set.start();
    }

    public static Animation createSlideOutAnimation(Context context, int distance) {
        AnimationSet set = new AnimationSet(context, null);
        // fillAfter keeps the final offset and zero alpha after the set ends, so the view stays
        // hidden instead of snapping back.
        set.setFillAfter(true);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, distance);
        animation.setDuration(SLIDE_OUT_DURATION);
        set.addAnimation(animation);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(SLIDE_OUT_DURATION);
        set.addAnimation(alpha);
        return set;
    }

    public static Animation createSlideInAnimation(Context context, int distance) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        TranslateAnimation animation = new TranslateAnimation(0, 0, distance, 0);
        animation.setDuration(SLIDE_IN_DURATION);
        set.addAnimation(animation);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(SLIDE_IN_DURATION);
        set.addAnimation(alpha);
        return set;
    }
}
