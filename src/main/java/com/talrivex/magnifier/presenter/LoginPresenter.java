/*
 * Sends a login POST built from the stored login name and a transformed password, and forwards the
 * request, success and error events to a LoginCallback. The RequestBuilder callback decides
 * success from the response's own flag. On failure, it turns each of three specific response codes
 * into its own ResponseError subclass, so callers can tell those cases apart with instanceof.
 * saveLoginModel is a separate static step that stores a LoginModel in UserSession; both it and
 * the failure path call RequestBuilder.notifyRequestComplete.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * 登录封装
 */
public class LoginPresenter {
    /**
     * Both credentials are fixed at construction, so repeated login calls always send the same
     * values.
     */
    private String loginName;
    private String password;

    public LoginPresenter(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    public void login(final LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(LOGIN_NAME_KEY, loginName);
        // The raw password is never put into params; only ClickGuard.md5's output, upper-cased, is
        // sent.
        String passwordMd5 = ClickGuard.md5(password).toUpperCase();
        params.put(PASSWORD_KEY, passwordMd5);
        // The anonymous TypeToken subclass keeps the generic type Response<LoginModel> available
        // at runtime so the builder can deserialize the body into it.
        Type type = new TypeToken<Response<LoginModel>>() {
        }.getType();
        RequestBuilder<Response<LoginModel>> builder = RequestBuilder.create(ApiUrls.buildUrl("/lt-interface/api/user/login")).method(Request.Method.POST).params(params).type(type).queued(true).blocking(true);
        builder.callback(new RequestBuilder.RequestCallback<Response<LoginModel>>() {
            @Override
            public void onRequest(Request request) {
                if (callback != null)
                    callback.onRequest(request);
            }

            @Override
            public void onSuccess(Response<LoginModel> response) {
                if (callback != null)
                    callback.onSuccess(response);
            }

            @Override
            public boolean isSuccessful(Response<LoginModel> rsp) {
                // A null response counts as failure instead of being dereferenced.
                return rsp == null ? false : rsp.isSuccess();
            }

            @Override
            public VolleyError buildError(Response<LoginModel> rsp) {
                // Only three codes get their own subclass, and any other code falls back to a
                // plain ResponseError; for example a code of US01109 yields a PasswordError, whose
                // getErrorTimes can then read the count.
                return "US01105".equals(rsp.getCode()) ? new NumberUnRegisterError(rsp, loginName) : "US01109".equals(rsp.getCode()) ? new PasswordError(rsp) : "US02103".equals(rsp.getCode()) ? new PasswordNoneError(rsp) : new ResponseError(rsp);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Runs before the callback check, so completion is signalled even when no callback
                // was given; onSuccess does not call it.
                RequestBuilder.notifyRequestComplete();
                if (callback != null) {
                    // Non-Volley throwables are wrapped so the callback always receives a
                    // VolleyError.
                    if (throwable instanceof VolleyError)
                        callback.onError((VolleyError) throwable);
                    else
                        callback.onError(new VolleyError(throwable));
                }
            }
        });
        builder.start();
    }

    public static void saveLoginModel(LoginModel loginModel) {
        UserSession.getInstance().updateUser(loginModel);
        RequestBuilder.notifyRequestComplete();
    }

    public interface LoginCallback {
        void onRequest(Request<Response<LoginModel>> request);

        void onSuccess(Response<LoginModel> response);

        void onError(VolleyError error);
    }

    public class PasswordError extends ResponseError {

        public PasswordError(Response rsp) {
            super(rsp);
        }

        public int getErrorTimes() {
            // Returns -1 when the response data is null or is not a LoginModel, otherwise that
            // model's count field.
            return getResponse().getData() != null && getResponse().getData() instanceof LoginModel ? ((LoginModel) getResponse().getData()).count : -1;
        }
    }

    public class PasswordNoneError extends ResponseError {
        public PasswordNoneError(Response rsp) {
            super(rsp);
        }
    }

    public class NumberUnRegisterError extends ResponseError {
        String number;

        public NumberUnRegisterError(Response rsp, String number) {
            super(rsp);
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    private static final String LOGIN_NAME_KEY = "loginName";
    private static final String PASSWORD_KEY = "password";
}
