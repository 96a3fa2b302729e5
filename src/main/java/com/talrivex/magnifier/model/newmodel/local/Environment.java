package com.talrivex.magnifier.model.newmodel.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;

import unnamed.SharedPrefs;

/**
 * 当前使用的服务器环境. type 1..6: 正式, 测试, 仿真, 备用一..三 (see OnlineEnvironment).
 * Without a saved choice the domain comes from the setting "api.domain" (host[:port]).
 */
public class Environment {

    private static final String KEY_ENVIRONMENT = "environment";

    private String domain;
    private Integer type;
    private String ip;

    public Environment(String domain, Integer type, String ip) {
        this.domain = domain;
        this.type = type;
        this.ip = ip;
    }

    /**
     * Never null: the saved environment, else the one from settings.
     */
    public static Environment getEnvironment() {
        String data = App.getContext() == null ? null : SharedPrefs.getString(App.getContext(), KEY_ENVIRONMENT);
        if (!TextUtils.isEmpty(data)) {
            return new Gson().fromJson(data, Environment.class);
        }
        String domain = System.getProperty("api.domain", "localhost");
        return new Environment(domain, 1, domain);
    }

    public static void saveEnvironment(Environment environment) {
        if (environment != null) {
            SharedPrefs.putString(App.getContext(), KEY_ENVIRONMENT, new Gson().toJson(environment));
        }
    }

    public String getDomain() {
        return domain;
    }

    public Integer getType() {
        return type;
    }

}
