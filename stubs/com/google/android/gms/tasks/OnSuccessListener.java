// Stand-in for Play services' OnSuccessListener (Play services is absent here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
