/*
 * Lazily creates and caches one Retrofit proxy per service interface: each getter builds its proxy
 * from APIClient on the first call and returns the cached one afterwards. The real-time data and
 * server-request services use the client without a token, while the events service uses the one
 * whose interceptor adds a bearer token.
 */
package com.bralenor.delivery.appnew.gateways;

import com.bralenor.delivery.appnew.gateways.services.EventsService;
import com.bralenor.delivery.appnew.gateways.services.RTDataService;
import com.bralenor.delivery.appnew.gateways.services.ServerRequestService;

public class ServiceProvider {
    private static RTDataService rtDataService = null;
    private static ServerRequestService serverRequestService = null;
    private static EventsService eventsService = null;

    public static RTDataService getRTDataApiInstance(){
        if (rtDataService == null) {

            rtDataService = APIClient.getInstanceNoAuth().create(RTDataService.class);

        }
        return rtDataService;
    }

    public static ServerRequestService getServerRequestApiInstance(){
        if (serverRequestService == null) {

            serverRequestService = APIClient.getInstanceNoAuth().create(ServerRequestService.class);

        }
        return serverRequestService;
    }


    public static EventsService getEventsApiInstance(){
        if (eventsService == null) {

            eventsService = APIClient.getInstanceWithAuth().create(EventsService.class);

        }
        return eventsService;
    }






}
