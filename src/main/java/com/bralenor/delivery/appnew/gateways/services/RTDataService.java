/*
 * Retrofit interface that POSTs a raw request body, here the encoded telemetry bytes, and emits
 * the parsed Data reply.
 */
package com.bralenor.delivery.appnew.gateways.services;

import com.bralenor.delivery.appnew.models.Data;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface RTDataService {
    @POST("mobile/api/v1/mobile/parse")
    Observable<Data> rtdata_ms(@Body RequestBody body);

}
