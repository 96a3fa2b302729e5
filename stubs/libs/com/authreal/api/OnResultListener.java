/*
 * Stand-in for the authreal (Youdun) identity SDK's result callback (no public artifact).
 */
package com.authreal.api;

public interface OnResultListener {
    void onResult(String result);
}
