/*
 * Shows the current nickname, and offers an input to submit a new one only while the session's
 * nickname status is 0. Input is capped by ByteLengthFilter at 16, and save is enabled once the
 * text counts 4 or more bytes. Saving posts the trimmed text with updateType 3. On success the
 * session and the sp_file_login preferences take the new name with status 1, which shows the
 * warning instead of the input on later visits, and any non-null response finishes the screen.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.ByteLengthFilter;
import unnamed.Callbacks;
import unnamed.TextHelper;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class ChangeNicknameActivity extends BaseActivity {
    private LinearLayout warningLayout, changeLayout;
    private TextView nicknameText;
    private ImageView clearImage;
    private EditText nicknameEdit;
    private Button saveButton;
    private TextView changeTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        bindViews();
    }

    private void bindViews() {
        warningLayout = (LinearLayout) findViewById(R.id.layout_warning);
        changeLayout = (LinearLayout) findViewById(R.id.layout_change);
        nicknameText = (TextView) findViewById(R.id.textview_nickname);
        changeTimeText = (TextView) findViewById(R.id.textview_change_time);
        // The change-time line is filled in below but stays hidden.
        changeTimeText.setVisibility(View.GONE);
        clearImage = (ImageView) findViewById(R.id.imageView_clear);
        nicknameEdit = (EditText) findViewById(R.id.editText_nick);
        saveButton = (Button) findViewById(R.id.btn_save);

        nicknameText.setText(UserSession.getInstance().getNickName());
        changeTimeText.setText("\u4fee\u6539\u65f6\u95f4\uff1a" + UserSession.getInstance().getNickUpdateDate());
        // 状态为0时可修改昵称
        if (UserSession.getInstance().getNickStatus() == 0) {
            warningLayout.setVisibility(View.INVISIBLE);
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            warningLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.INVISIBLE);
        }

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    //输入框里面没字符，x号不显示
                    clearImage.setVisibility(View.INVISIBLE);
                    saveButton.setEnabled(false);
                } else {
                    //输入框里面有字符，x号显示
                    clearImage.setVisibility(View.VISIBLE);
                    //长度不足4时不可保存
                    if (TextHelper.getByteLength(s.toString()) < 4) {
                        saveButton.setEnabled(false);
                        nicknameEdit.setMaxWidth(1);
                    } else {
                        saveButton.setEnabled(true);
                    }
                }

            }
        });
        nicknameEdit.setFilters(new InputFilter[]{new ByteLengthFilter(16)});
    }

    //点击X号
    public void clearListener(View view) {
        // Setting empty text also fires afterTextChanged, which disables save.
        nicknameEdit.setText("");
        clearImage.setVisibility(View.INVISIBLE);
    }

    //点击保存
    public void saveBtnListener(View view) {
        // Spaces that counted toward the 4-byte minimum are trimmed here, so the sent name can be
        // shorter than the one that enabled save.
        final String nickname = nicknameEdit.getText().toString().trim();
        submitNickname(nickname);

    }

    /**
     * 上传昵称
     */
    private void submitNickname(final String nickname) {
        // When the session is not logged in, nothing is sent and no feedback is shown.
        if (UserSession.getInstance().isLoggedIn()) {
            showProgressDialog();
            // Save stays disabled while the request runs, so a second tap cannot send it again;
            // the failure paths enable it again.
            saveButton.setEnabled(false);
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/updateUserInfo"))
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .put("nick_name", (Object) nickname)
                    .put("updateType", Integer.valueOf(3))
                    .put("deviceModel", (Object) Build.MODEL)
                    .type(new TypeToken<Response<Object>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> responseServer) {
                            if (null != responseServer) {
                                dismissProgressDialog();
                                if (responseServer.isSuccess()) {
                                    warningLayout.setVisibility(View.VISIBLE);
                                    changeLayout.setVisibility(View.INVISIBLE);
                                    nicknameText.setText(nickname);
                                    UserSession.getInstance().setNickName(nickname);
                                    // Status 1 makes bindViews show the warning layout instead of
                                    // the input on the next visit.
                                    UserSession.getInstance().setNickStatus(1);
                                    UserSession.getInstance().save();
                                    // Mode 0 is private; the name, the status as a string and the
                                    // unchanged update date are copied into the login preferences.
                                    SharedPreferences loginPre = getSharedPreferences("sp_file_login", 0);
                                    android.content.SharedPreferences.Editor editor = loginPre.edit();
                                    editor.putString("sp_nick_name", UserSession.getInstance().getNickName());
                                    editor.putString("sp_nick_status", UserSession.getInstance().getNickStatus() + "");
                                    editor.putString("sp_nick_update_date", UserSession.getInstance().getNickUpdateDate());
                                    editor.apply();
                                } else {
                                    saveButton.setEnabled(true);
                                }
                                // The server message is shown and the activity finishes whether or
                                // not the response reports success.
                                ToastHelper.showGravityToast(responseServer.getMsg());
                                finish();
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            super.onError(error);
                            // On a network error the screen stays open with save enabled, so the
                            // user can retry.
                            dismissProgressDialog();
                            saveButton.setEnabled(true);
                        }
                    })
                    .build()
                    .send(getRequestTag());
        }
    }


}
