/*
 * Lets the user write a comment on a news article, or a reply to a comment, and posts it. onCreate
 * reads newsId, cmtId, replyId and replyName from the intent; a null cmtId means a new comment,
 * otherwise it is a reply. initViews binds the input and three text views, and setupListeners ties
 * the keyboard to the input's focus and wires the clicks. A send click runs validateInput and then
 * submitComment, which builds the parameter map for the chosen mode and closes the screen on a
 * success response.
 */
package com.talrivex.magnifier.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UnicodeUtil;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class CommentReplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtxt_content;
    private LinearLayout lyt_null;
    /**
     * Filled in initViews in the order dismiss, reply label, send; setupListeners loops over all
     * three, so it must run after initViews.
     */
    private TextView[] tvs = new TextView[3];

    private String newsId = null;
    private String cmtId = null;
    private String replyId = null;
    private String replyName = null;
    /**
     * Overwritten in onCreate from cmtId and then shown as the tv_reply label.
     */
    private String replyHint = "回复";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsId = this.getIntent().getStringExtra("newsId");
        cmtId = this.getIntent().getStringExtra("cmtId");
        replyId = this.getIntent().getStringExtra("replyId");
        replyName = this.getIntent().getStringExtra("replyName");
        if (cmtId == null)
            replyHint = "评论";
        else
            replyHint = "回复";
        parserIntent(getIntent());
        initData();
        initViews(R.layout.comment_popwindow_layout);
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupListeners() {

        // 软键盘
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown when the input gains focus and hidden, using the input's window
        // token, when it loses focus.
        edtxt_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    inputManager.showSoftInput(edtxt_content,
                            0);
                else
                    inputManager.hideSoftInputFromWindow(edtxt_content.getWindowToken(), 0);
            }
        });
        // All three views share this activity as listener, and onClick switches on the view id;
        // tv_reply has no case there, so a tap on it does nothing.
        for (TextView tv : tvs)
            tv.setOnClickListener(this);
        lyt_null.setOnClickListener(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);

    }

    @Override
    public void initData() {
        super.initData();

    }

    /**
     * Reads replyName and replyHint, so onCreate must set them from the intent before this runs.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        edtxt_content = (EditText) findViewById(R.id.input);
        lyt_null = (LinearLayout) findViewById(R.id.lr_null);
        // With a replyName the hint names the person being replied to; for example, replyName "A"
        // gives the hint "回复A".
        if (this.replyName != null)
            edtxt_content.setHint("回复" + replyName);
        tvs[0] = (TextView) findViewById(R.id.tv_dismiss);
        tvs[1] = (TextView) findViewById(R.id.tv_reply);
        tvs[2] = (TextView) findViewById(R.id.tv_send);
        tvs[1].setText(replyHint);
    }

    private void submitComment() {

        // The URL is the base URL plus a fixed path, and the reply body is parsed as
        // Response<String>.
        final String url = ApiUrls.getBaseUrl() + "/lt-interface/api/news/addNewsArticleCmt";
        Type type = new TypeToken<Response<String>>() {
        }.getType();

        // The text is escaped with UnicodeUtil before sending. validateInput checks a trimmed
        // copy, but the untrimmed text is what gets sent.
        String contents = UnicodeUtil.escapeInvalidXmlChars(edtxt_content.getText().toString());

        Map<String, Object> param = new ArrayMap<>();

        param.put("token", UserSession.getInstance().getToken());
        param.put("newsId", newsId);
        // A new comment sends cmtContent. A reply sends replyContent and cmtId, and adds replyId
        // only when the intent carried one.
        if (cmtId == null)
            param.put("cmtContent", contents);
        else {
            param.put("replyContent", contents);
            param.put("cmtId", cmtId);
            if (replyId != null)
                param.put("replyId", replyId);
        }

        new RequestBuilder()
                .setUrl(url)
                .setType(type)
                .setParams(param)
                .setListener(new Callbacks.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        // A null response is dropped with no message. Success shows a toast and
                        // closes the screen, and failure shows the server's message. Transport
                        // errors go to VolleyErrorListener(true).
                        if (response != null) {
                            if (response.isSuccess()) {
                                Toast.makeText(CommentReplyActivity.this.getApplicationContext(),
                                        "评论完成", Toast.LENGTH_SHORT).show();

                                CommentReplyActivity.this.finish();

                            } else {// 失败
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(true))
                .build()
                .send(getRequestTag());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the empty lr_null area closes the screen, the same as the dismiss button.
            case R.id.lr_null:
            case R.id.tv_dismiss:
                this.finish();
                break;
            case R.id.tv_send:
                if (validateInput()) {
                    submitComment();
                }
                break;
        }
    }

    private boolean validateInput() {
        // Whitespace-only input counts as empty: "  " trims to "", so it is rejected with a toast.
        if (edtxt_content.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

}
