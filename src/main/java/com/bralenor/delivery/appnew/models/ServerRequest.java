/*
 * Gson model whose one value is the action read from the key action.
 */
package com.bralenor.delivery.appnew.models;

import com.google.gson.annotations.SerializedName;

public class ServerRequest {
    @SerializedName("action")
    private String Action;

    public String getAction() {
        return Action;
    }
}
