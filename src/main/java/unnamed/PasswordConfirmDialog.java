/*
 * Shows a dialog that asks for the account password, checks its length locally, and then verifies
 * it with the server. show builds the dialog and passes a valid entry to verifyPassword.
 * verifyPassword hashes the entry, posts it with the session token, and reports start, success or
 * error to the PasswordConfirmListener given at construction. Invalid entries only raise a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.yy.qihuo.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PasswordConfirmDialog {
    private Activity activity;
    private PasswordConfirmListener listener;

    public PasswordConfirmDialog(Activity activity, PasswordConfirmListener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * The positive slot, labelled with R.string.negative, only dismisses; the negative slot,
     * labelled with R.string.verify, runs the check.
     */
    public void show() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmpwd, null);
        final EditText editText = (EditText) layout.findViewById(R.id.edit_pwd);
        new AlertDialog.AlertDialogBuilder(activity)
                .setCustomView(layout)
                .setPositiveButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRes(R.string.verify, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String pwd = editText.getText().toString();

                        // Needs at least six characters. An empty entry shows the empty-password
                        // toast, five characters such as abc12 show the too-short toast, and
                        // abc123 dismisses the dialog and starts verification. The dialog is
                        // dismissed only on the valid path.
                        if (!TextUtils.isEmpty(pwd) && pwd.length() > 5) {
                            dialog.dismiss();
                            verifyPassword(pwd);
                        } else {
                            if (TextUtils.isEmpty(pwd)) {
                                // runOnUiThread runs the toast on the activity's UI thread; the
                                // message says the password cannot be empty.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showGravityToast("密码不能为空");
                                    }
                                });
                            } else {
                                // Shown for one to five characters; the message says the password
                                // must be at least six characters long.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showGravityToast("密码位数不能小于6位");
                                    }
                                });
                            }
                        }
                    }
                })
                .create().show();
    }

    /**
     * The token is sent as a parameter with token_in_data set to true. onVerifyStart fires before
     * the request is built and sent.
     */
    private void verifyPassword(String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("token_in_data", true);
        params.put("token", UserSession.getInstance().getToken());
        try {

            // The hash is upper-cased before sending. If PasswordHasher throws
            // NoSuchAlgorithmException, ClickGuard.md5 is used instead and upper-cased the same
            // way.
            params.put("passwd", PasswordHasher.md5(pwd).toUpperCase());
        } catch (NoSuchAlgorithmException e) {
            params.put("passwd", ClickGuard.md5(pwd).toUpperCase());
        }

        if (listener != null) {
            listener.onVerifyStart();
        }

        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/checkUserPasswd"))
                .responseType(new TypeToken<Response<Integer>>() {
                }.getType())
                .params(params)
                .listener(new Callbacks.ResponseListener<Response<Integer>>() {
                    // No success-flag check is made here, so onVerifySuccess receives whatever
                    // Response<Integer> was parsed and must read the result from it.
                    @Override
                    public void onResponse(Response<Integer> response) {
                        if (listener != null) {
                            listener.onVerifySuccess(response);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // The base VolleyErrorListener handling runs before the listener's
                        // onVerifyError.
                        super.onError(error);
                        if (listener != null) {
                            listener.onVerifyError(error);
                        }
                    }
                })
                .build()
                .execute();
    }


    public interface PasswordConfirmListener {
        void onVerifyStart();

        void onVerifyError(VolleyError e);

        void onVerifySuccess(Response<Integer> response);
    }
}
