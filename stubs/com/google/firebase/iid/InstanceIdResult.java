// Stand-in for Firebase's InstanceIdResult (Google's servers are absent here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
