/*
 * Builds the signed request envelope for the HTTP API. handleReqMsg takes a command path and a
 * data map and returns the whole Msg as JSON under the key "msg". The device, brand and version
 * fields are filled at construction and travel with every request.
 */
package com.talrivex.magnifier.model.request;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.DeviceInfo;
import unnamed.HttpUtil;
import unnamed.UserSession;

public class Msg{

	public static final String TOKEN_IN_DATA = "token_in_data";
	public static final String SUFFIX = "d182214314X";

	public String deviceType = "Android";

	public String deviceNum = DeviceInfo.getImei();

	public String brand = "000015";

	public String clientVersion = "2.3.3";

	public long timestamp;

	public String md5;

	public String cmd;

	public String func;

	public Object data;

	public String token;

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    public static String handleUrl(){
        return ApiUrls.buildUrl("/lt-interface/api");
    }

	//数据处理
	public static HashMap<String, Object> handleReqMsg(String cmd, Map<String, Object> data) {
		// The path needs at least two segments. For example, "a/order/list" gives cmd "order" and
		// func "list". A path with fewer segments throws ArrayIndexOutOfBoundsException.
		String[] cmds = cmd.split("/");

		HashMap<String, Object> result = new HashMap<>();
		Msg msg = new Msg();
		msg.func = cmds[cmds.length - 1];
		msg.cmd = cmds[cmds.length - 2];
		//判断是否有token, 没有去本地拿
		msg.token = data.containsKey("token") ? (String) data.get("token") : UserSession.getInstance().getToken();
		// The caller's map is changed. With the marker present only the marker is dropped and
		// "token" stays inside data; otherwise "token" is removed.
		if (data.containsKey(TOKEN_IN_DATA)) {//是否需要去除data中的token
			data.remove(TOKEN_IN_DATA);
		} else {
			data.remove("token");
		}
		msg.data = HttpUtil.toJsonObject(data).toString();
		try {
			// The MD5 covers the serialised data string followed by SUFFIX.
			msg.md5 = ClickGuard.md5(msg.data + SUFFIX);
		} catch (Exception e) {
			msg.md5 = ClickGuard.md5(msg.data + SUFFIX);
		}

		// The timestamp is set after signing, so it is not covered by md5.
		msg.timestamp = System.currentTimeMillis();

		result.put("msg", msg.toJson());
		if(AppConfig.isDebug)
		    Log.i("Param----->>>", msg.toJson());

		return result;
	}


}
