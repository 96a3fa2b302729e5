/*
 * Wraps a server Response in a VolleyError so its code, message and error parameter reach error
 * handlers; a null response yields code -1 and VolleyError's own message.
 */
package com.talrivex.magnifier.request;

import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

public class ResponseError extends VolleyError {
    private Response response;

    public ResponseError(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public String getCode() {
        return response != null ? response.getCode() : "-1";
    }

    @Override
    public String getMessage() {
        return response != null ? response.getMsg() : super.getMessage();
    }

    public String getErrorParam() { return response != null ? response.getErrparam() : null;}
}
