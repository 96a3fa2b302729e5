/*
 * Builds the whole dialog in code. The builder collects texts, listeners and flags, and create
 * then assembles a white rounded vertical panel with a title, a body and a button row, sized in
 * dp. The show helpers set a message and an OK button, then create and show in one call. A caller
 * who wants to change the dialog before it appears calls create itself. newDialog is protected, so
 * a subclass of the builder can return a dialog made another way, such as with the themed
 * constructor.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional title, a message or a custom view, and up to two buttons
 * (negative on the left, positive on the right). A button whose listener is null just closes the
 * dialog; a button with a listener leaves closing to the listener.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context) {
        super(context);
        // This must run before any content is set. That holds because create calls setContentView
        // only after the constructor has returned. The builder draws its own title in place of the
        // window's.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class AlertDialogBuilder {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Only showTextWithGravity changes this value, but create reads whatever is left. After a
         * call with another gravity, later dialogs from the same builder keep that gravity.
         */
        private int messageGravity = Gravity.CENTER;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * cancelable takes priority: when it is false, create turns touch-outside cancelling off
         * whatever this field holds.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessageRes(int messageResId) {
            return setMessage(context.getText(messageResId));
        }

        public AlertDialogBuilder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButtonRes(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textResId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButtonRes(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textResId), listener);
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Shows a message with one confirming button; a null title shows none.
         */
        public AlertDialog showMessage(CharSequence message, CharSequence title, DialogInterface.OnClickListener listener) {
            // This overwrites any earlier title, message and positive button on the builder. A
            // negative button set before is kept and appears on the left.
            setTitle(title).setMessage(message).setPositiveButtonRes(android.R.string.ok, listener);
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog showTextWithGravity(CharSequence text) {
            return showTextWithGravity(text, Gravity.CENTER);
        }

        public AlertDialog showResWithGravityDefault(int textResId) {
            return showTextWithGravity(context.getText(textResId), Gravity.CENTER);
        }

        public AlertDialog showResWithGravity(int textResId, int gravity) {
            return showTextWithGravity(context.getText(textResId), gravity);
        }

        /**
         * Unlike showMessage, it leaves the title as it was. Its OK button has no listener, so a
         * tap only dismisses the dialog.
         */
        private AlertDialog showTextWithGravity(CharSequence text, int gravity) {
            messageGravity = gravity;
            setMessage(text).setPositiveButtonRes(android.R.string.ok, null);
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        protected AlertDialog newDialog() {
            return new AlertDialog(context);
        }

        public AlertDialog create() {
            final AlertDialog dialog = newDialog();
            // dp scales by the display density. For example, 16dp is 32px at density 2.0 and 48px
            // at 3.0.
            int padding = dp(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setMinimumWidth(dp(270));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(6));
            root.setBackground(background);

            // An empty title adds no view, but the message below is skipped only when it is null.
            // An empty message still gets a blank, padded text view.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setPadding(padding, padding, padding, 0);
                root.addView(titleView);
            }
            // A custom view takes the place of the message: when both are set, the message is not
            // shown.
            if (customView != null) {
                // A view can have only one parent. Detaching it first lets a second create call
                // reuse the same view, which moves it out of the earlier dialog.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                root.addView(customView);
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setGravity(messageGravity);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setPadding(padding, padding, padding, padding);
                root.addView(messageView);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first so it sits on the left.
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // With no button texts set, the row is left out and the dialog shows no buttons.
            if (buttons.getChildCount() > 0) {
                root.addView(buttons);
            }

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // For example, cancelable true with outside-touch false gives false, and cancelable
            // false gives false whatever the other flag holds.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }

        private void addButton(final AlertDialog dialog, LinearLayout parent, CharSequence text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null text means no button, but an empty string still adds a blank one.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the dialog itself, and must call dismiss on it to
                        // close it.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: one button fills it, and two buttons
            // get half each.
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private int dp(int value) {
            // applyDimension returns a float and the cast drops the fraction. For example, 16dp at
            // density 1.33 gives 21.28, so 21px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
