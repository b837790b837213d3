/*
 * Stand-in for Google Play services (not served by any registry): the connection result of a
 * failed connect. The in-process data layer never fails, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
