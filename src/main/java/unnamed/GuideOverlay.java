/*
 * Lays a two-step guide over an activity's whole window by adding an inflated layout to the decor
 * view at construction. Each setFirstAnchor or setSecondAnchor call registers a pre-draw listener.
 * Before every draw, that listener moves its step's image, line and text to follow the anchor
 * view's screen position. Taps on the background advance the step: the first swaps the first hint
 * for the second, and the second records in HolidayPrefs that the guide was shown and removes the
 * layer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yy.qihuo.R;

public class GuideOverlay {

    private FrameLayout decorView;
    private View guideView;

    private int step = 0;
    private Activity activity;
    private PointF firstPoint;
    private PointF secondPoint;

    public GuideOverlay(Activity activity) {
        // The decor view is cast to FrameLayout, so this throws ClassCastException on a window
        // whose decor view is of another type.
        decorView = (FrameLayout) activity.getWindow().getDecorView();
        this.activity = activity;
        decorView.addView(inflateGuideView());
    }

    private View inflateGuideView() {
        guideView = LayoutInflater.from(activity).inflate(R.layout.layout_guide_order_config, null);
        guideView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // step starts at 0, so the first tap takes the else branch and the second tap,
                // with step at 1, ends the guide; the increment runs after either branch.
                if (step >= 1) {
                    HolidayPrefs.getInstance().setOrderGuideShown();
                    decorView.removeView(guideView);
                } else {
                    guideView.findViewById(R.id.img1).setVisibility(View.INVISIBLE);
                    guideView.findViewById(R.id.text1).setVisibility(View.INVISIBLE);
                    guideView.findViewById(R.id.img1_line).setVisibility(View.INVISIBLE);

                    guideView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    guideView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                    guideView.findViewById(R.id.img2_line).setVisibility(View.VISIBLE);

                    ((ImageView) guideView.findViewById(R.id.btn_bottom)).setImageResource(R.drawable.order_guide_know);
                }
                step++;
            }
        });
        return guideView;
    }

    private void positionFirstGuide(PointF position) {
        firstPoint = position;
        if (firstPoint != null) {

            View img1 = guideView.findViewById(R.id.img1);
            // Aligns the image's right edge with the screen's right edge and centres it on the
            // anchor's top. For example, an anchor top at y 300 and an image 80 high give a top of
            // 260; the halving uses integer division.
            float imgLeft = DisplayUtil.getScreenWidth() - img1.getMeasuredWidth();
            float imgTop = firstPoint.y - img1.getMeasuredHeight() / 2;

            img1.setX(imgLeft);
            img1.setY(imgTop);

            View img1Line = guideView.findViewById(R.id.img1_line);
            img1Line.setY(firstPoint.y);

            View text1 = guideView.findViewById(R.id.text1);
            text1.setY(firstPoint.y + img1Line.getMeasuredHeight());

        }
    }

    private void positionSecondGuide(PointF position) {
        secondPoint = position;
        if (secondPoint != null) {

            View img2 = guideView.findViewById(R.id.img2);
            float imgTop = secondPoint.y - img2.getMeasuredHeight() / 2;
            // The second image sits at the left edge instead, centred on the y passed in, which is
            // the anchor's vertical middle.
            img2.setX(0);
            img2.setY(imgTop);

            View img2Line = guideView.findViewById(R.id.img2_line);
            img2Line.setY(secondPoint.y);

            View text2 = guideView.findViewById(R.id.text2);
            text2.setY(secondPoint.y + img2Line.getMeasuredHeight());

        }
    }

    public GuideOverlay setFirstAnchor(final View anchor) {
        anchor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                final float y = location[1];
                positionFirstGuide(new PointF(0, y));
                // Returning true lets the draw go ahead; the listener stays registered, so the
                // guide keeps following the anchor on later frames.
                return true;
            }
        });
        return this;
    }

    public GuideOverlay setSecondAnchor(final View anchor) {
        anchor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                // Adds half the anchor's measured height to its screen top, so the second hint
                // points at the anchor's middle rather than its top.
                final float y = location[1] + anchor.getMeasuredHeight() / 2;
                positionSecondGuide(new PointF(0, y));
                return true;
            }
        });
        return this;
    }
}
