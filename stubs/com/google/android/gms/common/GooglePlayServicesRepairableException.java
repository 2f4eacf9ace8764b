// Stand-in for Play services' exception for Play services that need a repair (never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
