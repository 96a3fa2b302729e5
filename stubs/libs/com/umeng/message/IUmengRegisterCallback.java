package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback (never called by the stand-in).
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
