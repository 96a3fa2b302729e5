/*
 * Lets the user submit a real name and an 18-character ID number for verification, or shows the
 * values already verified. launch packs the action, a status and a bank flag into the intent as
 * strings. onCreate binds views, wires the input listeners, then updateStatusView reads "status"
 * to choose between the result layout and the input form. The text watchers enable confirm only
 * while the name is non-empty and the ID has 18 characters, and show a grouped copy of the ID
 * under its field. submitVerification posts both values with the session token; on success it
 * stores them in UserSession and then either finishes or opens BankCardManagerActivity, whose
 * result onActivityResult passes back before closing.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.GsonHelper;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class VerifyRealnameActivity extends BaseActivity {

    /**
     * Request code for the bank card screen; onActivityResult matches it so this screen closes
     * once that one returns.
     */
    protected static final int REQUEST_BANK_CARD = 0x00;

    /**
     * Intent key for the action argument of launch; no code in this class reads it back.
     */
    public static final String EXTRA_USER_ACTION = "EXTRA_USER_ACTION";

    /**
     * 启动实名认证页面
     */
    public static void launch(Context context, int action, int item, int flagBack) {
        // Status and bank flag are stored as strings (item+"") because updateStatusView and
        // submitVerification read them with getStringExtra and compare them with "1" and "2".
        Intent intent = new Intent(context, VerifyRealnameActivity.class);
        intent.putExtra(EXTRA_USER_ACTION, action);
        intent.putExtra("status", item+"");
        intent.putExtra("EXTRA_BANK_STATU", flagBack+"");
        context.startActivity(intent);
    }

    private TextView realNameView;
    private TextView idView;
    private View splitRealname;
    private View splitMid;
    private View splitId;
    private EditText realNameEdit;
    private EditText idEdit;
    private ImageView realNameClear;
    private ImageView idClear;
    private LinearLayout verifyLayout;
    private LinearLayout idTipLayout;
    private LinearLayout resultLayout;
    private Button confirmButton;
    private TextView formattedIdView;
    /**
     * Tracks whether formattedIdView is attached to idTipLayout, so the ID watcher adds it once
     * and removes it when the field empties; adding a view that already has a parent would throw.
     */
    private boolean tipAdded = false;
    private TextView tipsAbove;
    private TextView tipsBelow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_realname);
        bindViews();
        addListeners();
        updateStatusView();
    }

    private void bindViews() {
        realNameView = (TextView) findViewById(R.id.textview_realname);
        idView = (TextView) findViewById(R.id.textview_id);
        splitRealname = findViewById(R.id.view_split_realname);
        splitMid = findViewById(R.id.view_split_mid);
        splitId = findViewById(R.id.view_split_id);
        realNameEdit = (EditText) findViewById(R.id.edittext_realname);
        idEdit = (EditText) findViewById(R.id.edittext_id);
        realNameClear = (ImageView) findViewById(R.id.imageview_realname_clear);
        idClear = (ImageView) findViewById(R.id.imageview_id_clear);
        verifyLayout = (LinearLayout) findViewById(R.id.layout_verify);
        idTipLayout = (LinearLayout) findViewById(R.id.layout_id_tip);
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        tipsAbove = (TextView) findViewById(R.id.tv_tips_above);
        tipsBelow = (TextView) findViewById(R.id.tv_tips_bellow);
        // Both clear icons start hidden; the text and focus listeners show them only while their
        // field has text.
        realNameClear.setVisibility(View.INVISIBLE);
        idClear.setVisibility(View.INVISIBLE);
        // The grouped ID preview is built in code, not taken from the layout, and is attached only
        // by the ID watcher once the field has text.
        formattedIdView = new TextView(this);
        formattedIdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        formattedIdView.setTextColor(getResources().getColor(R.color.red_bright));
        formattedIdView.setPadding(0, 15, 0, 15);
        formattedIdView.setTextSize(30f);

        // Prefills the result labels from the session when values exist; updateStatusView sets
        // them again for status "1".
        if(!TextUtils.isEmpty(UserSession.getInstance().getBirthday())){
            realNameView.setText(UserSession.getInstance().getBirthday());
        }
        if(!TextUtils.isEmpty(UserSession.getInstance().getInviteCode())){
            idView.setText(UserSession.getInstance().getInviteCode());
        }

    }

    private void updateStatusView() {
        String status = getIntent().getStringExtra("status");
        // Status "1" shows the stored values read-only; any other value, including a missing
        // extra, shows the input form.
        if (!TextUtils.isEmpty(status) && status.equals("1")) { // 已认证
            resultLayout.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.INVISIBLE);
            realNameView.setText(UserSession.getInstance().getBirthday());
            idView.setText(UserSession.getInstance().getInviteCode());
        } else {
        	// Status "2" also prefills the form with the stored values, focuses the ID field and
        	// puts the cursor after its last character.
        	if (!TextUtils.isEmpty(status) && status.equals("2")) {
				realNameEdit.setText(UserSession.getInstance().getBirthday());
				idEdit.requestFocus();
				idEdit.setText(UserSession.getInstance().getInviteCode());
				idEdit.setSelection(UserSession.getInstance().getInviteCode().length());
			}
            resultLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addListeners() {
        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name always disables confirm. With text, confirm is enabled only if the
                // trimmed ID already has 18 characters; otherwise the button keeps whatever state
                // it had.
                if (s.toString().length() == 0) {
                    realNameClear.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(false);
                } else {
                    realNameClear.setVisibility(View.VISIBLE);
                    if(idEdit.getText().toString().trim().length() == 18){
                        confirmButton.setEnabled(true);
                    }
                }
            }
        });

        // The clear icon shows only while the field both has focus and holds text; losing focus
        // always hides it.
        realNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (realNameEdit.getText().toString().length() == 0) {
                        realNameClear.setVisibility(View.INVISIBLE);
                    } else {
                        realNameClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    realNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the ID detaches the grouped preview and resets tipAdded, so the next
                // typed character attaches it again.
                if (s.toString().length() == 0) {
                    idClear.setVisibility(View.INVISIBLE);
                    idTipLayout.removeView(formattedIdView);
                    tipAdded = false;
                    confirmButton.setEnabled(false);
                } else {
                    idClear.setVisibility(View.VISIBLE);
                    // Unlike the name watcher, this branch also disables confirm, so ID length
                    // decides the button both ways; the length here is untrimmed, while the name
                    // watcher trims it.
                    if( (18 == s.length()) && realNameEdit.length()>0){
                        confirmButton.setEnabled(true);
                    }else{
                        confirmButton.setEnabled(false);
                    }
                    if (!tipAdded) {
                        idTipLayout.addView(formattedIdView);
                        tipAdded = true;
                    }
                    // Example: typing "123456789012345678" shows "123456 78901234 5678" under the
                    // field.
                    formattedIdView.setText(formatIdCard(s.toString()));
                }
            }
        });

        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (idEdit.getText().toString().length() == 0) {
                        idClear.setVisibility(View.INVISIBLE);
                    } else {
                        idClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    idClear.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Inserts a space after the 6th character and another after the 14th; up to 6 characters come
     * back unchanged. Example: "1234567" gives "123456 7", and the 14-character "12345678901234"
     * gives "123456 78901234" with a single space.
     */
    private String formatIdCard(String id) {
        int length = id.length();
        if (length > 6) {
            if (length <= 14) {
                id = id.substring(0, 6) + " " + id.substring(6);
            } else {
                id = id.substring(0, 6) + " " + id.substring(6, 14) + " " + id.substring(14);
            }
        }
        return id;
    }

    /**
     * Handles both clear icons, told apart by view id; setting empty text fires the matching
     * watcher, which also disables confirm and, for the ID, removes the preview.
     */
    public void clearListener(View v) {
        if (v.getId() == R.id.imageview_realname_clear) {
            realNameEdit.setText("");
            realNameClear.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.imageview_id_clear) {
            idEdit.setText("");
            idClear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Confirm is disabled while the request is in flight so it can't be sent twice. A non-null
     * response or a request error enables it again.
     */
    private void submitVerification() {
        showProgressDialog();
        confirmButton.setEnabled(false);
        // Sends token, realName and idCard as parameters; the response data is a string from which
        // GsonHelper.extractField reads the two fields.
        RequestBuilder<Response<String>> builder = new RequestBuilder<Response<String>>();
        builder.setUrl(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.AUTH_USER_PATH)).addParam("token", (Object) UserSession.getInstance().getToken()).addParam("realName", (Object) realNameEdit.getText().toString()).addParam("idCard", (Object) idEdit.getText().toString()).setResponseType(new TypeToken<Response<String>>() {
        }.getType()).setListener(new Callbacks.ResponseListener<Response<String>>() {
            @Override
            public void onResponse(Response<String> response) {
                if(response != null) {
                    dismissProgressDialog();
                    confirmButton.setEnabled(true);
                    if (response.isSuccess()) {
                        String info = response.getData();
                        String realName = GsonHelper.extractField(info, "realName");
                        String idCard = GsonHelper.extractField(info, "idCard");
                        // The verified name and ID are saved through setBirthday and
                        // setInviteCode, the same getters bindViews and updateStatusView read, so
                        // a later launch with status "1" shows them.
                        UserSession.getInstance().setBirthday(realName);
                        UserSession.getInstance().setInviteCode(idCard);
                        resultLayout.setVisibility(View.VISIBLE);
                        verifyLayout.setVisibility(View.INVISIBLE);
                        realNameView.setText(UserSession.getInstance().getBirthday());
                        idView.setText(UserSession.getInstance().getInviteCode());
                        // With no bank extra the screen toasts and finishes. With a value other
                        // than "1" it reuses the incoming intent, retargeted to
                        // BankCardManagerActivity and carrying all its extras, and waits for the
                        // result. With "1" it stays open on the result layout. launch always puts
                        // this extra, so the first branch is reached only when the screen is
                        // started some other way.
                        if(getIntent() == null || !getIntent().hasExtra("EXTRA_BANK_STATU")) {
                            ToastHelper.showGravityToast(response.getMsg());
                            finish();
                        }else if(!getIntent().getStringExtra("EXTRA_BANK_STATU").equals("1")){
                            Intent intent = getIntent();
                            intent.setClass(VerifyRealnameActivity.this,BankCardManagerActivity.class);
                            intent.putExtra("EXTRA_BANK_STATU",getIntent().getStringExtra("EXTRA_BANK_STATU"));
                            startActivityForResult(intent, REQUEST_BANK_CARD);
                        }
                    } else {
                        // Only a toast on failure; confirm was already re-enabled above, so the
                        // user can resubmit.
                        ToastHelper.showGravityToast(response.getMsg());
                    }
                }
            }
        }).setErrorListener(new VolleyErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                super.onErrorResponse(error);
				dismissProgressDialog();
				// Re-enables confirm after an error, as a non-null response does, so the disabled
				// state never outlives the request.
				confirmButton.setEnabled(true);
            }
        }).build().send(getRequestTag());
    }

    public void confirmListener(View v){
        // Confirm is enabled only by the text watchers and the request callbacks, so this is
        // reached only with an 18-character ID and a non-empty name.
        submitVerification();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BANK_CARD:
                // 银行卡页面返回后关闭界面
                setResult(resultCode);
                finish();
                break;

            default:
                break;
        }
    }

}
