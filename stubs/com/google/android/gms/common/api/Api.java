/*
 * Stand-in for Google Play services (not served by any registry): names an API that a
 * GoogleApiClient is built with. Only Wearable.API exists here.
 */
package com.google.android.gms.common.api;

public final class Api {
}
