// Stand-in for Play services' LocationAvailability (Play services is absent here).
package com.google.android.gms.location;

public class LocationAvailability {
}
