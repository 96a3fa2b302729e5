/*
 * Lets the user enter a coupon code and binds it through /user/coupon/bindCoupon with the session
 * token. The field forces capitals and the confirm button is enabled only while the text is not
 * empty. Progress and results go through the base class request callbacks, and a successful bind
 * returns RESULT_OK to the caller.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.InputViewUtil;
import unnamed.RequestBuilder;
import unnamed.SeparatorTextWatcher;
import unnamed.TextValidator;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class ExchangeCouponActivity extends BaseRequestActivity {

    @Override
    public void onResponse(Object response) {
        onBindResult((Response) response);
    }

    /**
     * Started for result with 1924, the code CouponListActivity checks in onActivityResult to
     * reload its list.
     */
    public static void start(Activity from) {
        from.startActivityForResult(new Intent(from, ExchangeCouponActivity.class),
                1924);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_exchange_coupon);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        // Capitals come both from the input type and from the AllCaps filter, and the password
        // variation changes how the keyboard treats the text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
        });
        editText.addTextChangedListener(new SeparatorTextWatcher(editText));
        final Button button = (Button) findViewById(R.id.confirm);
        // The confirm button is enabled only while the validator accepts the text, so an empty
        // code cannot be sent.
        InputViewUtil.bindButtonEnabled(editText, button, new TextValidator() {
            @Override
            public boolean isValid(String text) {
                return !text.isEmpty();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString();
                // All spaces are removed before sending, including any the separator watcher
                // inserted.
                bindCoupon(code.replaceAll(" ", ""));
            }
        });
    }

    private void bindCoupon(String code) {

        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("number", code);
        // Added through the base class, so onRequestStart, onResponse and onRequestError here
        // handle its progress dialog and result.
        addRequest(RequestBuilder.create(ApiUrls.buildUrl("/user/coupon/bindCoupon"))
                .setMethod(1)
                .setParams(params).setType(new TypeToken<Response>() {
        }.getType()).setResponseListener((Callbacks.ResponseListener) this)
                .setErrorListener((Callbacks.ErrorListener) this).build());
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        showProgressDialog();
    }

    public void onBindResult(Response response) {
        super.onResponse(response);
        dismissProgressDialog();
        if (response != null) {
            if (response.isSuccess()) {
                // RESULT_OK must be set before finish so the coupon list reloads and counts the
                // new coupon.
                setResult(Activity.RESULT_OK);
                finish();
            }
            // The server message is shown after both success and failure; a null response shows
            // nothing and keeps the screen open.
            ToastHelper.showGravityToast(response.getMsg());
        }
    }

    @Override
    public void onRequestError(VolleyError volleyError) {
        super.onRequestError(volleyError);
        dismissProgressDialog();
    }
}
