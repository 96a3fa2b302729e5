package com.lt.tmsclient.utils;

import com.alibaba.fastjson.JSON;

/**
 * fastjson in both directions. Beans are written through their getters.
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T getJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
