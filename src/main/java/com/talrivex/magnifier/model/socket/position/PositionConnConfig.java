/*
 * Holds the parameters of one position-socket request and serialises them into a CMDID/DATA JSON
 * envelope. The parameters are a command id, the token, and optionally a summary id or a code.
 * Each constructor sets the command id and token plus at most one of the optional fields.
 */
package com.talrivex.magnifier.model.socket.position;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionConnConfig {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SUMMARYID = "summaryId";
    public static final String KEY_CODE = "code";
    public static final String KEY_CMDID = "CMDID";
    public static final String KEY_DATA = "DATA";

    public static final int CMDID_CASH_LIST = 20001;
    public static final int CMDID_SCORE_LIST = 20002;
    public static final int CMDID_CASH_DETAIL_LIST = 20003;
    public static final int CMDID_SCORE_DETAIL_LIST = 20004;
    public static final int CMDID_CASH_SINGLE_LIST = 20005;
    public static final int CMDID_SCORE_SINGLE_LIST = 20006;
    public static final int CMDID_CASH_SINGLE_SALED = 20015;
    public static final int CMDID_SCORE_SINGLE_SALED = 20016;


    private String token;
    /**
     * Boxed so that an unset summary id stays null and is left out of the JSON.
     */
    private Integer summaryId;
    private String code;
    private int cmdId;

    public PositionConnConfig(int cmdId, String token){
        this.cmdId = cmdId;
        this.token = token;
    }

    public PositionConnConfig(int cmdId, String token,int summaryId){
        this.cmdId = cmdId;
        this.token = token;
        this.summaryId = summaryId;
    }

    public PositionConnConfig(int cmdId, String token,String code){
        this.cmdId = cmdId;
        this.token = token;
        this.code = code;
    }

    /**
     * A null token, summaryId or code is omitted, because org.json's put removes a key for a null
     * value. For example, new PositionConnConfig(20003, "t", 7) gives CMDID 20003 and DATA
     * {token:"t", summaryId:7}. On JSONException this returns an empty string.
     */
    public String toJsonString(){
        String json = "";
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            object.put(KEY_CMDID, cmdId);
            data.put(KEY_TOKEN, token)
                    .put(KEY_SUMMARYID,summaryId)
                    .put(KEY_CODE, code);
            object.put(KEY_DATA, data);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
