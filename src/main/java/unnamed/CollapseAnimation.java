/*
 * Animation that shrinks a view's layout height from its natural measured height to nothing over
 * the system medium animation time, then hides the view with GONE.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapseAnimation extends Animation {

	private View view;
	private int initialHeight;

	public CollapseAnimation(View view) {
		super();
		this.view = view;
		// Measures at the current width with unbounded height, so initialHeight is the full
		// content height.
		this.view.measure(
				View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		initialHeight = this.view.getMeasuredHeight();
		setDuration(view
				.getResources()
				.getInteger(android.R.integer.config_mediumAnimTime));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The final frame hides the view and leaves its height at the last value set; for example,
		// 200 px at time 0.75 gave 50.
		if (interpolatedTime == 1) {
			view.setVisibility(View.GONE);
		} else {
			view.getLayoutParams().height = initialHeight
					- (int) (initialHeight * interpolatedTime);
			view.requestLayout();
		}
	}
}
