/*
 * Request body for one event, serialized by Gson with each field written under the snake_case key
 * in its @SerializedName. The constructor sets all twelve fields, and the getters and setters pass
 * values through unchanged.
 */
package com.bralenor.delivery.appnew.models.request;

import com.google.gson.annotations.SerializedName;

public class EventRequest {


    @SerializedName("event_name")
    private String EventName;

    /**
     * The date travels as text, and its format is whatever the caller passes, since nothing here
     * parses or checks it.
     */
    @SerializedName("event_date")
    private String EventDate;

    /**
     * Set only by the constructor: no getter or setter reads or changes this field, so its value
     * is fixed once the object is built.
     */
    @SerializedName("order_id_list")
    private String OrderIDList;

    @SerializedName("order_type")
    private String OrderType;

    @SerializedName("driver_external_id")
    private String DriverExternalID;

    @SerializedName("device_id")
    private String DeviceID;

    @SerializedName("device_info")
    private String DeviceInfo;

    @SerializedName("plate")
    private String Plate;

    @SerializedName("vehicle_type")
    private String VehicleType;

    /**
     * Boxed Doubles let a missing position be null; by default Gson leaves null fields out of the
     * JSON instead of writing null.
     */
    @SerializedName("driver_latitude")
    private Double DriverLatitude;

    @SerializedName("driver_longitude")
    private Double DriverLongitude;

    @SerializedName("return_code")
    private String ReturnCode;

    /**
     * Arguments are positional: ten of the twelve are Strings and the two coordinates are both
     * Double, so a swapped pair still compiles and ends up under the wrong JSON key.
     */
    public EventRequest(String eventName, String eventDate, String orderIDList, String orderType, String driverExternalID, String deviceID, String deviceInfo, String plate, String vehicleType, Double driverLatitude, Double driverLongitude, String returnCode) {
        EventName = eventName;
        EventDate = eventDate;
        OrderIDList = orderIDList;
        OrderType = orderType;
        DriverExternalID = driverExternalID;
        DeviceID = deviceID;
        DeviceInfo = deviceInfo;
        Plate = plate;
        VehicleType = vehicleType;
        DriverLatitude = driverLatitude;
        DriverLongitude = driverLongitude;
        ReturnCode = returnCode;
    }

    /**
     * Accessors do no validation, so a null or empty value goes straight into the serialized body.
     */
    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String orderType) {
        OrderType = orderType;
    }

    public String getDriverExternalID() {
        return DriverExternalID;
    }

    public void setDriverExternalID(String driverExternalID) {
        DriverExternalID = driverExternalID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getDeviceInfo() {
        return DeviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        DeviceInfo = deviceInfo;
    }

    public String getPlate() {
        return Plate;
    }

    public void setPlate(String plate) {
        Plate = plate;
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }

    public Double getDriverLatitude() {
        return DriverLatitude;
    }

    public void setDriverLatitude(Double driverLatitude) {
        DriverLatitude = driverLatitude;
    }

    public Double getDriverLongitude() {
        return DriverLongitude;
    }

    public void setDriverLongitude(Double driverLongitude) {
        DriverLongitude = driverLongitude;
    }

    public String getReturnCode() {
        return ReturnCode;
    }

    public void setReturnCode(String returnCode) {
        ReturnCode = returnCode;
    }
}
