/*
 * Base class for fragments that adds a repeating timer, alert-dialog shortcuts, progress-dialog
 * forwarding and shared lifecycle steps. The timer posts empty message 0 to a caller-supplied
 * Handler at a fixed period, and at most one timer runs at a time. The dialog helpers build a
 * SimpleAlertDialog, and the general ones do nothing when the fragment has no activity or the
 * activity is finishing. Progress calls go to the host only when it is a BaseActivity. onCreate
 * hands non-null arguments to the handleArguments hook, onStop cancels requests keyed by the
 * class's simple name, and onDestroy stops the timer.
 */
package com.talrivex.magnifier.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import com.talrivex.magnifier.activity.account.AccOpenActivity;
import unnamed.RequestHelper;
import unnamed.UserSession;

public class BaseFragment extends Fragment {

    /**
     * Non-null only while a schedule is live; startTimer and stopTimer use this to avoid leaving a
     * second timer running.
     */
    private Timer timer;

    /**
     * Replaces any running timer, then sends message what=0 to h after delay ms and every period
     * ms after that. For example, delay 0 and period 1000 sends at once and then each second until
     * stopTimer or onDestroy. java.util.Timer rejects a negative delay or a period of 0 or less
     * with IllegalArgumentException.
     */
    protected void startTimer(final Handler h, long delay, long period) {
        if (timer != null) {
            stopTimer();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own background thread, and the Handler delivers the
                // message on its own Looper thread. A null handler leaves the timer ticking but
                // sending nothing.
                if (h != null) {
                    h.sendEmptyMessage(0);
                }
            }
        }, delay, period);
    }

    protected void stopTimer() {
        if (timer != null) {
            // cancel drops all scheduled runs, and nulling the field lets a later startTimer know
            // that no timer is live.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runtime class name, so subclasses report their own name; onStop passes it to
     * RequestHelper.cancelRequests as the key.
     */
    public String getSimpleName() {
        return this.getClass().getSimpleName();
    }

    /**
     * The int message, positive and negative are string resource ids for the text and button
     * labels. Nothing is shown when the fragment is detached or its activity is finishing.
     */
    protected void showDialog(int message, int positive, int negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setMessageRes(message)
                    .setPositiveButtonRes(positive, positiveListener)
                    .setNegativeButtonRes(negative, negativeListener)
                    .setCancelable(cancelable)
                    .create();
            alertDialog.show();
        }
    }

    protected void showDialog(String message, int positive, int negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setMessage(message)
                    .setPositiveButtonRes(positive, positiveListener)
                    .setNegativeButtonRes(negative, negativeListener)
                    .setCancelable(cancelable)
                    .create();
            alertDialog.show();
        }
    }


    protected void showDialog(View view, int positive, int negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setCustomView(view)
                    .setPositiveButtonRes(positive, positiveListener)
                    .setNegativeButtonRes(negative, negativeListener)
                    .setCancelable(cancelable)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Single-button variant; no negative button is set.
     */
    protected void showDialog(int message, int positive, DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setMessageRes(message)
                    .setPositiveButtonRes(positive, positiveListener)
                    .setCancelable(cancelable)
                    .create();
            alertDialog.show();
        }
    }


    /**
     * Same as the four-argument form with cancelable fixed to true.
     */
    protected void showDialog(int message, int positive, DialogInterface.OnClickListener positiveListener) {
        showDialog(message, positive, positiveListener, true);
    }


    /**
     * Shows a message with one R.string.positive button that only dismisses the dialog.
     */
    protected void showMessageDialog(int message) {
        showDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected void showDialog(String message, final int positive, DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButtonRes(positive, positiveListener)
                    .create();
            alertDialog.show();
        }
    }

    protected void showDialog(String message, int positive, DialogInterface.OnClickListener positiveListener) {
        showDialog(message, positive, positiveListener, true);
    }

    protected void showDialog(String message) {
        showDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }


    /**
     * Unlike the other custom-view overload, this does not call setCancelable, so the builder's
     * default applies.
     */
    protected void showDialog(View view, final int positive, DialogInterface.OnClickListener positiveListener) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                    .setCustomView(view)
                    .setPositiveButtonRes(positive, positiveListener)
                    .create();
            alertDialog.show();
        }
    }


    protected void showDialog(View view) {
        showDialog(view, R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * This dialog and showLoginDialog skip the activity guard the other helpers use. Their
     * positive button dismisses the dialog before launching the next screen, and their negative
     * button only dismisses it.
     */
    protected void showActivateAccountDialog() {
        SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                .setMessageRes(R.string.please_active_firm_offer_account)
                .setPositiveButtonRes(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccOpenActivity.start(getActivity());
                    }
                })
                .setNegativeButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    protected void showLoginDialog() {
        SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                .setMessageRes(R.string.not_login_tip)
                .setPositiveButtonRes(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginActivity.start(getActivity());
                    }
                })
                .setNegativeButtonRes(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    protected void showProgress() {
        // The instanceof test is also false when getActivity() is null, so the progress helpers do
        // nothing when the fragment is detached or hosted by any other activity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    protected void showProgress(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(message);
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so requests started under this fragment's name are cancelled
        // whenever it leaves the screen, not only when it is destroyed.
        RequestHelper.cancelRequests(getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the Timer thread would keep posting to the handler after the fragment is
        // gone.
        stopTimer();
    }

    /**
     * Defaults to false; subclasses can override it to return true.
     */
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // handleArguments is called only with a non-null bundle and after super.onCreate, so
        // overrides need no null check.
        if (bundle != null) {
            handleArguments(bundle);
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    protected void handleArguments(Bundle args) {
    }

    /**
     * Delegates to the shared UserSession singleton.
     */
    protected boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }
}
