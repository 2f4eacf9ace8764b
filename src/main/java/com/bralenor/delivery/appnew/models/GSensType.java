/*
 * Mutable record for one three-axis sample plus speed and offset.
 */
package com.bralenor.delivery.appnew.models;

public class GSensType {
    public double x, y, z;
    public long speed;
    public long offset;
}
