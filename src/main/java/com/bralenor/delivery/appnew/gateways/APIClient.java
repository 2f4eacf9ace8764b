/*
 * Builds and caches two Retrofit clients for Constants.API_URL. They share one lenient Gson
 * instance and the RxJava call adapter, and differ only in whether their OkHttp interceptor may
 * add a bearer token. Both getters are synchronized on the class and create their client on the
 * first call, so every later call returns the same object. Each request is rebuilt with a JSON
 * Content-Type and the API key header. For the authenticated client, the interceptor also looks up
 * the ready TripServiceSingleton's user token at the moment the request is made.
 */
package com.bralenor.delivery.appnew.gateways;

import com.bralenor.delivery.appnew.interactors.TripServiceSingleton;
import com.bralenor.delivery.appnew.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    /**
     * Cached clients, null until the matching getter first runs; nothing resets them.
     */
    private static Retrofit retrofitWithAuth = null;
    private static Retrofit retrofitnoAuth = null;
    /**
     * Created by whichever getter runs first and reused by the other, so both clients parse with
     * the same lenient settings.
     */
    private static Gson gson = null;

    static synchronized Retrofit getInstanceWithAuth() {
        if (retrofitWithAuth == null) {

            if (gson == null) {
                gson = new GsonBuilder()
                        .setLenient()
                        .create();
            }

            retrofitWithAuth = new Retrofit.Builder()
                    .baseUrl(Constants.API_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(makeOkHttpClient(true))
                    .build();
        }
        return retrofitWithAuth;
    }

    static synchronized Retrofit getInstanceNoAuth() {
        if (retrofitnoAuth == null) {

            if (gson == null) {
                gson = new GsonBuilder()
                        .setLenient()
                        .create();
            }

            retrofitnoAuth = new Retrofit.Builder()
                    .baseUrl(Constants.API_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(makeOkHttpClient(false))
                    .build();
        }
        return retrofitnoAuth;
    }


    /**
     * Connects and reads time out after 70 s and writes after 10 s, and OkHttp may retry a request
     * when the connection fails.
     */
    private static OkHttpClient makeOkHttpClient(final Boolean useAuthToken) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder originalRequest = chain.request().newBuilder()
                                .header("Content-Type", "application/json; charset=utf-8")
                                .header("x-iugo-api-key", Constants.API_KEY);

                        // Add auth token if required
                        if(useAuthToken && TripServiceSingleton.getReadyInstance()!=null){
                            // The token is read per request, so one set after the client was built
                            // is still sent. An empty token leaves the Authorization header off,
                            // and when no ready instance exists the request goes out without it.
                            String userToken = TripServiceSingleton.getReadyInstance().getUserToken();
                            if (!"".equals(userToken)) {
                                originalRequest.header("Authorization", "Bearer " + userToken);
                            }
                        }

                        return chain.proceed(originalRequest.build());
                    }
                })
                .retryOnConnectionFailure(true)
                .connectTimeout(70, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(70, TimeUnit.SECONDS)
                .build();
    }
}
