/*
 * Mutable record for one GPS sample; every field is public and starts at zero until written.
 */
package com.bralenor.delivery.appnew.models;

public class GPSType {
    public double lat;
    public double lon;
    public double alt;
    public double speed;
    public int offset;
    public double precision;
    public double direction;
    public int ignition;
    public long timestamp;
    public long unitId;
}
