/*
 * Stand-in for the authreal (Youdun) identity SDK's entry point (no public artifact). No identity
 * service is reached and no card or face is read: the ID card in front of the camera is the one in
 * the settings (system properties) authreal.idName and authreal.idNo. Like the SDK, it answers the
 * listener later on the main thread, in the JSON form of the SDK's results (ret_code "000000" is
 * success): idSingleRecognize with the card's id_name and id_no (start_card empty: no validity is
 * read, no card pictures); faceAuthSimple with result_auth "T" when the ID card set by setIDCard is
 * that card, else "F". Without the settings both answer failure (ret_code FAILED, ret_msg).
 */
package com.authreal.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthBuilder {

    static final String SUCCESS = "000000";
    /** The stand-in's own failure code: no card could be read. */
    static final String FAILED = "999999";

    private final String orderId;
    private final String appId;
    private final String key;
    private final OnResultListener listener;
    private String name;
    private String idNo;

    public AuthBuilder(String orderId, String appId, String key, OnResultListener listener) {
        this.orderId = orderId;
        this.appId = appId;
        this.key = key;
        this.listener = listener;
    }

    public void setIDCard(String name, String idNo) {
        this.name = name;
        this.idNo = idNo;
    }

    public void idSingleRecognize(Activity activity) {
        Map<String, Object> result = answerHead("未识别到身份证");
        if (SUCCESS.equals(result.get("ret_code"))) {
            result.put("id_name", System.getProperty("authreal.idName"));
            result.put("id_no", System.getProperty("authreal.idNo"));
            result.put("start_card", "");
        }
        answer(result);
    }

    public void faceAuthSimple(Activity activity) {
        Map<String, Object> result = answerHead("人脸识别失败");
        if (SUCCESS.equals(result.get("ret_code"))) {
            boolean same = System.getProperty("authreal.idName").equals(name)
                    && System.getProperty("authreal.idNo").equals(idNo);
            result.put("result_auth", same ? "T" : "F");
        }
        answer(result);
    }

    /** ret_code and ret_msg: success when the settings name a card, else the failure with failMsg. */
    private static Map<String, Object> answerHead(String failMsg) {
        boolean card = System.getProperty("authreal.idName") != null && System.getProperty("authreal.idNo") != null;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ret_code", card ? SUCCESS : FAILED);
        result.put("ret_msg", card ? "交易成功" : failMsg);
        return result;
    }

    private void answer(Map<String, Object> result) {
        final String json = new Gson().toJson(result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }
}
