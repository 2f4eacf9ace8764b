/*
 * Retrofit interface for driver events whose two calls POST an EventRequest body; ServiceProvider
 * builds it on the authenticated client, so a bearer token is attached when one is available.
 */
package com.bralenor.delivery.appnew.gateways.services;

import com.bralenor.delivery.appnew.models.Data;
import com.bralenor.delivery.appnew.models.request.EventRequest;
import com.bralenor.delivery.appnew.models.response.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface EventsService {
    @POST("order/api/v1/driver/event")
    Observable<BaseResponse> create_event(@Body EventRequest eventRequest);

    @POST("updateImei")
    Observable<Data> update_imei(@Body EventRequest eventRequest);

}
