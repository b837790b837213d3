/*
 * Stand-in for Google Play services (not served by any registry): receives a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
