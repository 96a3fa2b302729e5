/*
 * Animation that grows a view's layout height from 0 to its natural measured height over the
 * system medium animation time, making the view visible on the first frame.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
    private View view;
    private int initialHeight;
    public ExpandAnimation(View view) {
        super();
        this.view = view;
        // Measures against the parent's width, so the view must already have a parent that has
        // been laid out.
        this.view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        initialHeight = this.view.getMeasuredHeight();
        setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime == 0) {
            view.setVisibility(View.VISIBLE);
        }
        // Height grows linearly: a natural height of 200 at time 0.5 gives 100, and time 1 gives
        // exactly 200.
        view.getLayoutParams().height = (int) (initialHeight * interpolatedTime);
        view.requestLayout();
    }

}
