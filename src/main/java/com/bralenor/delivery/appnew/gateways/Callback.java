/*
 * Abstract callback delivering either a typed result or an error string.
 */
package com.bralenor.delivery.appnew.gateways;

public abstract class Callback<T> {
    public abstract void returnResult(T data);
    public abstract void returnError(String error);
}
