/*
 * Fetches a JSON config of server addresses, one per environment plus alipayConfig, caches it in
 * SharedPrefs and turns it back into Environment objects. requestEnvironments queues an
 * asynchronous GsonRequest. On a non-null response the parsed object is stored as JSON under one
 * key, and then the current Environment is saved again. getOnlineEnvironment reads that cached
 * JSON back, and getEnvironment picks one address by a numeric type.
 */
package com.talrivex.magnifier.model.newmodel.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import unnamed.Callbacks;
import unnamed.GsonRequest;
import unnamed.SharedPrefs;
import unnamed.RequestHelper;
import unnamed.VolleyErrorListener;

/**
 * 从远程配置获取各环境的 ip 并保存到本地
 */

public class OnlineEnvironment {

    /**
     * Remote config that requestFixedDomains downloads and parses into an OnlineEnvironment.
     */
    private static final String FIXED_DOMAINS = "https://files.example/LT_SYSTEM.txt";

    private static final String KEY_HTTP0 = "HTTP_IP_ONLINE";
    private static final String KEY_HTTP1 = "HTTP_IP_TEST";
    private static final String KEY_HTTP2 = "HTTP_IP_SIMULATE";
    private static final String KEY_HTTP3 = "HTTP_IP_STANDBY_ONE";
    private static final String KEY_HTTP4 = "HTTP_IP_STANDBY_TWO";
    private static final String KEY_HTTP5 = "HTTP_IP_STANDBY_THREE";


    private static final String KEY_ALIPAY = "KEY_ALIPAY";

    /**
     * SharedPrefs key holding the cached JSON, shared by saveOnlineEnvironment and
     * getOnlineEnvironment.
     */
    private static final String KEY_ONLINE_ENVIRONMENT = "online_environment";

    @SerializedName(KEY_HTTP0)
    private String releaseIp;
    @SerializedName(KEY_HTTP1)
    private String testIp;
    @SerializedName(KEY_HTTP2)
    private String simulateIp;
    @SerializedName(KEY_HTTP3)
    private String standbyOneIp;
    @SerializedName(KEY_HTTP4)
    private String standbyTwoIp;
    @SerializedName(KEY_HTTP5)
    private String standbyThreeIp;


    @SerializedName(KEY_ALIPAY)
    private String alipayConfig = "alipay";


    public static void requestEnvironments() {
        requestFixedDomains();
    }

    private static void requestFixedDomains() {

        // The anonymous TypeToken subclass captures the target type, which tells GsonRequest to
        // parse the response body into an OnlineEnvironment.
        Type type = new TypeToken<OnlineEnvironment>() {
        }.getType();
        GsonRequest gsonRequest = new GsonRequest<>(FIXED_DOMAINS, type, new Callbacks.ResponseListener<OnlineEnvironment>() {

            @Override
            public void onResponse(OnlineEnvironment response) {
                // A null response is ignored, so the previously cached addresses stay in place.
                if (response != null) {
                    saveOnlineEnvironment(response);
                    // Runs only after the new addresses are cached, so the Environment is saved
                    // again after the cache already holds the fresh data.
                    Environment.saveEnvironment(Environment.getEnvironment());
                }
            }
        }, new VolleyErrorListener(false));

        // The request runs asynchronously: requestEnvironments returns before anything is saved.
        // If the request fails, onResponse is not called and the cache is left unchanged.
        RequestHelper.addRequest(gsonRequest);

    }

    /**
     * Overwrites any earlier cached copy under the same key.
     */
    public static void saveOnlineEnvironment(OnlineEnvironment env) {
        Gson gson = new Gson();
        String data = gson.toJson(env);

        SharedPrefs.putString(App.getContext(), KEY_ONLINE_ENVIRONMENT, data);
    }

    public static OnlineEnvironment getOnlineEnvironment() {
        String data = SharedPrefs.getString(App.getContext(), KEY_ONLINE_ENVIRONMENT);
        // An absent or empty stored string yields null, so callers must handle having no cached
        // config yet.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            OnlineEnvironment environment = gson.fromJson(data, OnlineEnvironment.class);

            return environment;
        }

        return null;
    }


    public OnlineEnvironment(String releaseIp, String testIp, String simulateIp,
                              String standbyOneIp,String standbyTwoIp, String standbyThreeIp,String alipayConfig) {

        this.releaseIp = releaseIp;
        this.testIp = testIp;
        this.simulateIp = simulateIp;
        this.standbyOneIp = standbyOneIp;

        this.standbyTwoIp = standbyTwoIp;
        this.standbyThreeIp = standbyThreeIp;

        this.alipayConfig = alipayConfig;
    }

    /**
     * Maps type 1 to releaseIp, 2 to testIp, 3 to simulateIp and 4 to 6 to the three standby
     * addresses. Each chosen address is passed both as the first and the third constructor
     * argument. For example, type 3 builds new Environment(simulateIp, 3, simulateIp). Any other
     * type returns null.
     */
    public Environment getEnvironment(int type) {
        Environment environment = null;
        switch (type) {
            case 1:
                environment = new Environment(releaseIp, type, releaseIp);
                break;

            case 2:
                environment = new Environment(testIp, type, testIp);
                break;

            case 3:
                environment = new Environment(simulateIp, type, simulateIp);
                break;

            case 4:
                environment = new Environment(standbyOneIp, type, standbyOneIp);
                break;

            case 5:
                environment = new Environment(standbyTwoIp, type, standbyTwoIp);
                break;

            case 6:
                environment = new Environment(standbyThreeIp, type, standbyThreeIp);
                break;
        }


        return environment;

    }

    public String getAliPayConfig() {
        return alipayConfig;
    }
}
