/*
 * Edits the user's personal signature. The field is prefilled from the session and shows a live
 * count of characters left, and the save button is enabled only while the field has text. Saving
 * sends the trimmed text to the user-info update endpoint with the session token. On success the
 * session copy is updated and saved and the screen closes; the server's message is shown either
 * way.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class ChangeSignatureActivity extends BaseActivity {

    /**
     * Used only for the counter text, which is maxLength minus the current length: 12 characters
     * show "最多输入38个字".
     */
    private int maxLength = 50;
    private TextView counterText;
    private EditText signatureEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_signature);
        bindViews();
    }

    private void bindViews() {
        counterText = (TextView) findViewById(R.id.textview_counter);
        signatureEdit = (EditText) findViewById(R.id.editText_signature);
        saveButton = (Button) findViewById(R.id.btn_save);

        // This setText runs before the watcher below is attached, so it does not update the
        // counter; the block that follows sets the counter itself.
        signatureEdit.setText(UserSession.getInstance().getPersonSign());

        // With no stored signature, the cursor and the counter text stay as the layout defines
        // them.
        if (null != UserSession.getInstance().getPersonSign()) {
            signatureEdit.setSelection(UserSession.getInstance().getPersonSign().length());
            counterText.setText("最多输入" + String.valueOf(maxLength - signatureEdit.getText().toString().length()) + "个字");
        }

        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                counterText.setText("最多输入"
                        + String.valueOf(maxLength - s.toString().length()) + "个字");
                // Any non-empty text enables saving, including spaces only; saveBtnListener trims,
                // so "   " is sent as an empty signature.
                if (s.toString().length() < 1) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
    }

    private void saveSignatureToPrefs(String signature) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "sp_file_login", Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString(
                        "sp_person_sign",
                        signature).commit();

    }

    public void saveBtnListener(View view) {
        // save signature
        String sign = signatureEdit.getText().toString().trim();
        updateSignature(sign);
    }

    private void updateSignature(final String sign) {
        // Does nothing, with no message and no dialog, when no user is logged in.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        showProgressDialog();
        Type type = new TypeToken<Response<Object>>() {
        }.getType();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/updateUserInfo"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("updateType", Integer.valueOf(7))
                .put("personSign", (Object) sign)
                .put("deviceModel", (Object) Build.MODEL)
                .setType(type)
                .setListener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (response != null) {
                            dismissProgressDialog();
                            // The session copy changes only after the server reports success, and
                            // save() is called before the screen closes.
                            if (response.isSuccess()) {
                                UserSession.getInstance().setPersonSign(sign);
                                UserSession.getInstance().save();
                                finish();
                            }
                            // This toast runs on success and on failure, so the server's message
                            // is shown even while the activity finishes.
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(true) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Only closes the dialog after the base handling; the screen stays open
                        // with the text unchanged so the user can retry.
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
