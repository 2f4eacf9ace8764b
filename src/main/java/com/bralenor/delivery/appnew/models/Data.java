/*
 * Wraps one OkHttp RequestBody, which Gson maps to the JSON key rtData.
 */
package com.bralenor.delivery.appnew.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.RequestBody;

public class Data {
    @SerializedName("rtData")
    @Expose
    RequestBody rtdata;
}
