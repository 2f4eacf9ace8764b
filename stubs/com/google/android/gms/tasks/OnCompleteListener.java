// Stand-in for Play services' OnCompleteListener (Play services is absent here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
