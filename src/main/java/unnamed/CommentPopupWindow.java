/*
 * Shows a full-screen popup whose three text views are stored in actionButtons in a fixed order
 * (dismiss, reply, send) and are all routed to the single onClick. The dismiss view closes the
 * popup. Reply and send only call their optional listeners and leave the popup open for the caller
 * to close.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.qihuo.R;

/**
 * Full-screen focusable popup with three text actions: dismiss, reply and send.
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private RelativeLayout contentView;

    private RelativeLayout dismissLayout;
    private RelativeLayout sendLayout;
    private RelativeLayout replyLayout;

    private TextView[] actionButtons = new TextView[3];

    private OnActionClickListener sendListener;
    private OnActionClickListener replyListener;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Lets onAnimationEnd queue the dismissal so that it runs after the animation callback
     * returns, not inside it.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    public CommentPopupWindow(Context context) {
        super(context);
        this.context = context;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        // setupView must come before bindClickListeners, because that loop dereferences each array
        // slot, and the slots stay null until inflateViews fills them.
        setupView();
        bindClickListeners();
    }

    private void setupView() {
        inflateViews();
        setContentView(contentView);
    }

    private void bindClickListeners() {
        for(int i = 0; i < actionButtons.length; i++){
            actionButtons[i].setOnClickListener(this);
        }
    }

    private void inflateViews() {
        // Each of indices 0 to 2 must be filled here; a view id missing from the layout leaves a
        // null slot, and bindClickListeners would then throw.
        contentView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.comment_popwindow_layout, null);

        actionButtons[0] = (TextView)contentView.findViewById(R.id.tv_dismiss);
        actionButtons[1] = (TextView)contentView.findViewById(R.id.tv_reply);
        actionButtons[2] = (TextView)contentView.findViewById(R.id.tv_send);
    }

    public void setOnSendListener(OnActionClickListener listener){
        this.sendListener = listener;
    }

    public void setOnReplyListener(OnActionClickListener listener){
        this.replyListener = listener;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        dismissHandler.sendEmptyMessage(0);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so array order does not matter here; a click without a registered
        // listener does nothing.
        switch (v.getId()){
            case R.id.tv_dismiss:
                this.dismiss();
                break;
            case R.id.tv_send:
                if (sendListener != null) sendListener.onClick();
                break;
            case R.id.tv_reply:
                if (replyListener != null) replyListener.onClick();
                break;
            default:
                break;
        }
    }

    public interface OnActionClickListener{
        void onClick();
    }
}
