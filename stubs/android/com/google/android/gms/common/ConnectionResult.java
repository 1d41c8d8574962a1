package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome handed to
 * GoogleApiClient.OnConnectionFailedListener. The stand-in client never fails to connect, so
 * nothing creates one; the type exists for the listeners' signatures.
 */
public class ConnectionResult {
}
