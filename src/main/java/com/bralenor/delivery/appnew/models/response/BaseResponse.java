/*
 * Gson model of a backend reply: success flag, code, message, and a data object kept raw as
 * JsonObject. Keys absent from the JSON leave false, 0 or null.
 */
package com.bralenor.delivery.appnew.models.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("success")
    private boolean Success;

    @SerializedName("code")
    private int Code;

    @SerializedName("message")
    private String Message;

    @SerializedName("data")
    private JsonObject Data;

    public boolean getSuccess() {
        return Success;
    }

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public JsonObject getData() {
        return Data;
    }
}
