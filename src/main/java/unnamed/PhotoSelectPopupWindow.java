/*
 * Shows a full-screen popup with a dimmed background and a bottom panel offering take photo, album
 * and cancel. showAnimated places the window at the bottom and slides the panel in. Every way of
 * closing goes through dismissAnimated, which slides the panel out and closes the window 400 ms
 * later. Tapping the dimmed area also closes it, because the root view has its own click listener.
 * setSelectedTab highlights one of three tab labels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.qihuo.R;

public class PhotoSelectPopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View contentView;

    private RelativeLayout takePhotoLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout dismissLayout;

    private View bottomLayout;

    private TextView[] tabTexts = new TextView[3];

    private OnPhotoOptionListener takePhotoListener;
    private OnPhotoOptionListener albumListener;

    public PhotoSelectPopupWindow(Context context) {
        super(context);
        this.context = context;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        // A semi-transparent black background dims the screen behind the popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        initView();
        bindClickListeners();
    }

    private void initView() {
        inflateViews();
        setContentView(contentView);
    }

    private void bindClickListeners() {
        dismissLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
    }

    private void inflateViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_selectpic, null);
        bottomLayout = contentView.findViewById(R.id.layout_bottom);
        takePhotoLayout = (RelativeLayout)contentView.findViewById(R.id.rl_takephoto);
        albumLayout = (RelativeLayout)contentView.findViewById(R.id.rl_album);
        dismissLayout = (RelativeLayout)contentView.findViewById(R.id.rl_dission);

        tabTexts[0] = (TextView)contentView.findViewById(R.id.tv_1);
        tabTexts[1] = (TextView)contentView.findViewById(R.id.tv_2);
        tabTexts[2] = (TextView)contentView.findViewById(R.id.tv_3);

        // Clicks on the three option rows are consumed by their own listeners, so this listener
        // fires only for taps elsewhere in the content view.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated(v);
            }
        });
    }

    public void setOnTakePhotoListener(OnPhotoOptionListener listener){
        this.takePhotoListener = listener;
    }

    public void setOnAlbumListener(OnPhotoOptionListener listener){
        this.albumListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_album:
                // The album and take-photo rows do nothing and the popup stays open when no
                // listener is set; with a listener, the callback runs before the slide-out starts.
                if(albumListener != null){
                    albumListener.onClick();
                    dismissAnimated(v);
                }
                break;
            case R.id.rl_dission:
                dismissAnimated(v);
                break;
            case R.id.rl_takephoto:
                if(takePhotoListener != null){
                    takePhotoListener.onClick();
                    dismissAnimated(v);
                }
                break;
            default:
                break;
        }
    }

    public void setSelectedTab(int tab){
        // tab must be 0, 1 or 2, otherwise indexing tabTexts throws; all three labels are reset to
        // the unselected colour before the chosen one gets the highlight colour.
        for(int i = 0; i <= 2; i++){
            tabTexts[i].setTextColor(context.getResources().getColor(R.color.half_transparent_black_pop));
        }
        tabTexts[tab].setTextColor(context.getResources().getColor(R.color.promoter_orange));
    }

    public void showAnimated(View parent){
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The panel's measured height is passed to AnimationHelper to size the slide-in.
        Animation slideInAnimation = AnimationHelper.createSlideInAnimation(context, InputViewUtil.measureHeight(bottomLayout));
        bottomLayout.startAnimation(slideInAnimation);
    }

    public void dismissAnimated(View parent){
        Animation slideOutAnimation = AnimationHelper.createSlideOutAnimation(context, InputViewUtil.measureHeight(bottomLayout));
        bottomLayout.startAnimation(slideOutAnimation);

        // The window is dismissed through the clicked view's message queue after a fixed 400 ms,
        // so the slide-out stays visible meanwhile; the delay is fixed here, not read from the
        // animation.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 400);

    }

    public interface OnPhotoOptionListener{
        void onClick();
    }
}
