/*
 * Narrows the inherited message-dialog builder so that chained calls and create() yield
 * SimpleAlertDialog rather than the base types. Each builder setter forwards to the superclass and
 * returns this. newDialog() supplies the instance to build, and the cast in create() depends on
 * the base create() returning that same object.
 */
package com.talrivex.magnifier.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The plain message dialog of the base classes: the same dialog as {@link AlertDialog}, with a
 * builder that hands back a SimpleAlertDialog.
 */
public class SimpleAlertDialog extends AlertDialog {

    public SimpleAlertDialog(Context context) {
        super(context);
    }

    /**
     * Only setters overridden below keep the subclass type in a chain; any other inherited setter
     * returns the base builder type, and create() called after it gives the base type.
     */
    public static class SimpleAlertDialogBuilder extends AlertDialogBuilder {

        public SimpleAlertDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Each override calls the base setter, drops its return value and returns this, so the
         * static type stays SimpleAlertDialogBuilder across the chain.
         */
        @Override
        public SimpleAlertDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setMessageRes(int messageResId) {
            super.setMessageRes(messageResId);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setCustomView(View view) {
            super.setCustomView(view);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setPositiveButtonRes(int textResId, DialogInterface.OnClickListener listener) {
            super.setPositiveButtonRes(textResId, listener);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setNegativeButtonRes(int textResId, DialogInterface.OnClickListener listener) {
            super.setNegativeButtonRes(textResId, listener);
            return this;
        }

        @Override
        public SimpleAlertDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * Factory hook that makes the base builder produce a SimpleAlertDialog; context is the
         * field inherited from the builder.
         */
        @Override
        protected SimpleAlertDialog newDialog() {
            return new SimpleAlertDialog(context);
        }

        @Override
        public SimpleAlertDialog create() {
            // Throws ClassCastException if the base create() returns a dialog that was not made by
            // newDialog().
            return (SimpleAlertDialog) super.create();
        }
    }
}
