package com.lt.tmsclient.utils;

import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;
import com.lt.tmsclient.tcp.client.bean.response.PingResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the envelope of every message sent to the quote server:
 * {"CMD":code,"TOKEN":the token set on NettyTcpClientStartup,"DATA":data}.
 */
public class MapUtils {

    public static Map<String, Object> getMap(String cmd, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("CMD", cmd);
        map.put("TOKEN", NettyTcpClientStartup.getToken());
        map.put("DATA", data);
        return map;
    }

    public static Map<String, Object> getPingReq(String cmd, PingResponse pingResponse) {
        return getMap(cmd, pingResponse);
    }
}
