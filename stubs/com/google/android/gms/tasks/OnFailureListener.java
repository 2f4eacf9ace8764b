// Stand-in for Play services' OnFailureListener (Play services is absent here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
