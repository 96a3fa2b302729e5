/*
 * Wraps a progress dialog that shows an animated spinner and an optional message. The dialog is
 * built once in the constructor, and show, showCancelable and dismiss act only on that instance.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.qihuo.R;

public class ProgressHud {

    private Activity activity;

    private String message;

    private Dialog dialog;

    public static ProgressHud create(Activity activity) {
        return new ProgressHud(activity);
    }

    private ProgressHud(Activity activity) {
        this.activity = activity;
        buildDialog();
    }

    public ProgressHud(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.progress_hud, null);

        ImageView spinner = (ImageView) view.findViewById(R.id.spinner);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        // The message view is changed only for a non-empty message; otherwise it keeps the
        // layout's default visibility.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        // The spinner's background must be an AnimationDrawable; the animation starts here, before
        // the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) spinner.getBackground();
        animationDrawable.start();
        dialog = new Dialog(activity, R.style.ProgressDialog);
        dialog.setContentView(view);
    }

    public void show() {
        showCancelable(true);
    }

    public void showCancelable(boolean b) {
        dialog.setCancelable(b);
        dialog.show();
    }

    /**
     * When the dialog is not showing, this does nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
