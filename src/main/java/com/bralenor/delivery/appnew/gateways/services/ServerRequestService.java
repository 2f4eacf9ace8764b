/*
 * Retrofit interface of four POST calls taking raw request bodies, two emitting Data and two
 * emitting ServerRequest; ServiceProvider creates it on the client that never adds an
 * Authorization header.
 */
package com.bralenor.delivery.appnew.gateways.services;

import com.bralenor.delivery.appnew.models.Data;
import com.bralenor.delivery.appnew.models.ServerRequest;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ServerRequestService {
    @POST("notify")
    Observable<Data> getirdata(@Body RequestBody body);

    @POST("mobile/api/v1/mobile/permission")
    Observable<Data> permissionStatus_ms(@Body RequestBody body);

    @POST("mobile/api/v1/mobile/request")
    Observable<ServerRequest> checkRequest(@Body RequestBody body);

    @POST("getDeviceImei")
    Observable<ServerRequest> getDeviceImei(@Body RequestBody body);


}
