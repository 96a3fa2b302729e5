/*
 * Wraps a JSON parsing failure as a Volley error and keeps the raw, unparsed response text, which
 * getOriginJson returns.
 */
package com.talrivex.magnifier.volley;

import com.android.volley.VolleyError;

/**
 * JSON 解析异常
 * 
 */
public class JsonParseError extends VolleyError {

    private static final long serialVersionUID = -606838074878317350L;
    
    private final String originJson;
	
	public JsonParseError(String originJson, Throwable cause) {
		super(cause);
		this.originJson = originJson;
	}
	
	/**
	 * 获取原始没有解析的json数据
	 */
	public String getOriginJson() {
		return originJson;
	}
}
