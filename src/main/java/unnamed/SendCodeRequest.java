/*
 * Holds the phone number and any extra params of an SMS-code request. It builds, without sending,
 * a RequestBuilder request to the given path, whose answer and error both go to one screen; the
 * caller sends it.
 */
package unnamed;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信验证码: 注册/找回密码带 msg_type (100/102), 绑定手机带 token. 应答交给发起的界面.
 */
public class SendCodeRequest {

    private final String path;
    private final Map<String, Object> params = new HashMap<>();

    public SendCodeRequest(String path, String phoneNumber) {
        this.path = path;
        // Spaces are stripped, so "138 0013 8000" is sent as "13800138000".
        params.put("tele", phoneNumber.replace(" ", ""));
    }

    public SendCodeRequest(String path, String phoneNumber, int msgType) {
        this(path, phoneNumber);
        params.put("msg_type", msgType);
    }

    public SendCodeRequest(String path, String phoneNumber, String token) {
        this(path, phoneNumber);
        params.put("token", token);
    }

    /**
     * The screen (a BaseRequestActivity) gets the answer and the error.
     */
    @SuppressWarnings("unchecked")
    public <S extends Listener & ErrorListener> RequestBuilder.Built createRequest(S activity) {
        // The screen type must be both a Volley Listener and an ErrorListener; the returned Built
        // still has to be sent by the caller.
        return new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl(path))
                .params(params)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(activity)
                .errorListener(activity)
                .build();
    }
}
